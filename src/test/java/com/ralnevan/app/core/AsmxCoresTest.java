/*
 * Runs each ASMX-backed core against the local TestServer, which is started once for the class,
 * and checks the beans that each core passes back. Every core gets a fresh Robolectric activity
 * and the shared Got, which records each asycToMain delivery. payload takes the next record,
 * asserts its code and casts the value to the type the caller asks for. Records are read in the
 * order the calls were made. So a test that posts twice reads two records in sequence, and a
 * single post that delivers twice also yields two records.
 */
package com.ralnevan.app.core;

import android.app.Activity;

import com.ralnevan.app.TestServer;
import com.ralnevan.app.TestServer.Got;
import com.ralnevan.app.beans.AssistSellData;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.beans.PDataBean;
import com.ralnevan.app.beans.Periodical;
import com.ralnevan.app.beans.Product;
import com.ralnevan.app.beans.ProductsType;
import com.ralnevan.app.beans.QA;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cores that post to the ASMX service deliver the parsed beans to their IAsyncExcuter. */
@RunWith(RobolectricTestRunner.class)
public class AsmxCoresTest {
	/**
	 * This single sink is handed to every core, and payload drains it one record at a time through
	 * next.
	 */
	private final Got got = new Got();
	private Activity activity;

	@BeforeClass
	public static void server() {
		// Starts the server once before any test runs. The counts and titles asserted below are
		// whatever it serves.
		TestServer.start();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What the next asycToMain carried: objs[0] is the code, objs[1] the payload. */
	@SuppressWarnings("unchecked")
	private <T> T payload(int code) {
		Object[] objs = got.next();
		// The code is compared first, so a record meant for another request fails here with a
		// clear message rather than later at the cast.
		assertEquals(code, objs[0]);
		// The cast is unchecked. A wrong type argument only shows up as a ClassCastException where
		// the caller uses the value.
		return (T) objs[1];
	}

	@Test
	public void homeBannerNewsNoticeAndCharity() {
		HomeCore core = new HomeCore(activity, got);
		core.postHomeBanner();
		// The explicit type witness is needed here because the result is passed straight into a
		// method call, where inference has no target type to work from.
		assertEquals(4, this.<List<String>>payload(HomeCore.HOME_BANNER_CODE).size());
		core.postHomeNewsList();
		List<News> news = payload(HomeCore.HOME_NEWS_LIST);
		assertEquals(3, news.size());
		assertEquals("康源召开半年工作总结会", news.get(0).getNewTitle());
		core.postHomeNewsList2();
		assertEquals("康源按摩椅体验日活动", this.<News>payload(HomeCore.HOME_NEWS_LIST2).getNewTitle());
		core.getAnnouncement();
		assertEquals("谨防假冒客服的郑重声明", this.<List<NDataBean>>payload(HomeCore.ANNOUNCEMENT_CODE).get(0).getNtittle());
		core.postLoveCharity();
		assertEquals("爱心公益", this.<NDataBean>payload(HomeCore.LOVE_CHARITY_CODE).getNtittle());
	}

	@Test
	public void newsListSecondPage() {
		// For these arguments the server returns a page of two items, the first with id 502.
		new NewsListCore(activity, got).postNewsList(5, 8, 2);
		List<News> news = payload(NewsListCore.NEWS_LIST_CODE);
		assertEquals(2, news.size());
		assertEquals(502, news.get(0).getNewId());
	}

	@Test
	public void productTypesThenTheFirstTypesProducts() {
		new ProductsCore(activity, got).postProductsType();
		List<ProductsType> types = payload(ProductsCore.PRODUCTS_TYPE_CODE);
		assertEquals(4, types.size());
		assertEquals("营养保健", types.get(0).getProductsTypeName());
		// No second post is made. The single postProductsType call delivers two records, the types
		// first and then the products of the first type.
		List<Product> products = payload(ProductsCore.TYPE_PRODUCTS_CODE);
		assertEquals(5, products.size());
		assertEquals("康源蛋白粉", products.get(0).getPname());
	}

	@Test
	public void aboutProfileAndDevelopment() {
		AboutCore core = new AboutCore(activity, got);
		core.getNews(14);
		assertEquals("企业文化", this.<NDataBean>payload(AboutCore.COMPANY_CODE).getNtittle());
		core.getNewsList();
		List<NDataBean> years = payload(AboutCore.DEVELOPMENT_DOC_CODE);
		assertEquals(6, years.size());
		assertEquals("2024年", years.get(0).getNtittle());
	}

	@Test
	public void questionsAndAnswers() {
		new QACore(activity, got).getQA();
		List<QA> qa = payload(QACore.GET_QA_CODE);
		assertEquals(9, qa.size());
		assertEquals("如何成为康源会员？", qa.get(0).getQcontent());
	}

	@Test
	public void searchProductsAndNews() {
		SearchEnterCore core = new SearchEnterCore(activity, got);
		core.searchPro("鱼油");
		assertEquals("康源深海鱼油软胶囊", this.<List<PDataBean>>payload(SearchEnterCore.SEARCH_PRO_CODE).get(0).getPname());
		core.searchNew("鱼油");
		assertEquals("康源鱼油产品检测报告发布", this.<List<NDataBean>>payload(SearchEnterCore.SEARCH_NEW_CODE).get(0).getNtittle());
	}

	@Test
	public void downloadCentreAndAssistSellData() {
		WritingsCore core = new WritingsCore(activity, got);
		core.postDownloadList();
		List<DownLoadBean> docs = payload(WritingsCore.DOWNLOAD_CENTER_CODE);
		assertEquals(5, docs.size());
		assertEquals("售后服务规范", docs.get(0).getNtitle());
		core.postAssistSellData();
		List<AssistSellData> sell = payload(WritingsCore.ASSIST_SELL_DATA_CODE);
		assertEquals(3, sell.size());
		assertEquals("光盘资料", sell.get(0).getWritingsTitle());
	}

	@Test
	public void periodicalsAndTheirPages() {
		PeriodicalCore core = new PeriodicalCore(activity, got);
		core.postPeriodcals();
		List<Periodical> periodicals = payload(PeriodicalCore.PERIODICAL_LIST_CODE);
		assertEquals(7, periodicals.size());
		assertEquals("康源健康 2024年第2期", periodicals.get(1).getPeriodicalName());
		// The pages are requested by the periodical's name, taken from the listing just received.
		core.postPeriodcalLists(periodicals.get(1).getPeriodicalName());
		String[] pages = payload(PeriodicalCore.PERIODICAL_PAGES_CODE);
		assertEquals(6, pages.length);
		// Only the path suffix is checked, because the host part comes from the test server.
		assertTrue(pages[0].endsWith("/pic/periodical/2/1.png"));
	}

}
