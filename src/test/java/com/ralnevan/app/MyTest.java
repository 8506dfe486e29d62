/*
 * Covers the My tab and the account flows against TestServer. The first test asks questions
 * through the dialog opened from the title image, checks that My grid tiles open their dialogs,
 * that the question asked is listed as unanswered, and that a Q&A centre item opens its detail.
 * The second rejects empty and wrong logins, then logs in and out. It then registers a new phone
 * with an SMS code read back from the server and resets that phone's password. After each login it
 * checks the header, and that a video played while logged out appears in the account's play
 * history on the server.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.activity.UserXieYiActivity;
import com.ralnevan.app.beans.QA;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.Question;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.TvPlayHistoryCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.fragment.MyFragment;
import com.ralnevan.app.fragment.QAFragment;
import com.ralnevan.app.fragment.QuestionDetailFragment;
import com.ralnevan.app.fragment.QuestionFragment;
import com.ralnevan.app.fragment.RegisterFragment;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.AppDialog;
import com.ralnevan.app.widget.MyFragmentDialog;
import com.ralnevan.app.widget.OtherFunctionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My tab (header, grid, logout), questions and the Q&A centre, login, register and reset. */
@RunWith(RobolectricTestRunner.class)
public class MyTest extends MainScreens {

	private void myGrid(int position) {
		item(view(R.id.fragment_my_gridView), position);
	}

	/**
	 * The dialog is dismissed so the next grid tap starts with no dialog over the page, and it is
	 * still returned for the type check.
	 */
	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dismiss();
		return dialog;
	}

	/**
	 * The right title image opens an AppDialog; its et_msg field takes the question and btn_pos
	 * sends it.
	 */
	private void ask(String text) {
		tap(R.id.fragment_right_img);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppDialog);
		((EditText) dialog.findViewById(R.id.et_msg)).setText(text);
		dialog.findViewById(R.id.btn_pos).performClick();
	}

	@Test
	public void myGridAndQuestionsAndQaCentre() {
		launch();
		// A blank question is not stored, so the list stays empty and only the second question
		// counts.
		ask("  ");
		assertEquals(0, Question.getList(activity).size());
		ask("蛋白粉怎么吃？");
		tap(R.id.main_my);
		waitTop(MyFragment.class);
		myGrid(0);
		assertTrue(dialog() instanceof OtherFunctionDialog);
		myGrid(5);
		assertTrue(dialog() instanceof OtherFunctionDialog);
		myGrid(3);
		assertTrue(dialog() instanceof MyFragmentDialog);

		myGrid(4);
		waitTop(QuestionFragment.class);
		ListView mine = view(R.id.fragment_list);
		assertEquals(1, mine.getAdapter().getCount());
		// getView with a null convertView builds a new row, so the check does not depend on the
		// list having been laid out.
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals("蛋白粉怎么吃？", ((TextView) row.findViewById(R.id.question_name)).getText().toString());
		assertEquals("未回答", ((TextView) row.findViewById(R.id.question_answer)).getText().toString());

		click(R.id.other);
		waitTop(QAFragment.class);
		ListView centre = view(R.id.fragment_list);
		// More than one item is needed because the second one is opened.
		waitFor(() -> centre.getAdapter().getCount() > 1);
		QA qa = (QA) centre.getAdapter().getItem(1);
		item(centre, 1);
		waitTop(QuestionDetailFragment.class);
		assertEquals(qa.getQcontent(), text(R.id.q));
		assertEquals(qa.getAcontent(), text(R.id.a));
	}

	private void header(String name) {
		waitTop(MyFragment.class);
		assertEquals(name, text(R.id.user_name));
		// The logged-out label shows the login button and hides the exit button; any other name is
		// expected to show the reverse.
		assertEquals(name.equals("您尚未登录") ? View.VISIBLE : View.GONE, ((View) view(R.id.login_btn)).getVisibility());
		assertEquals(name.equals("您尚未登录") ? View.GONE : View.VISIBLE, ((View) view(R.id.exit_btn)).getVisibility());
	}

	private void logout() {
		click(R.id.exit_btn);
		header("您尚未登录");
		assertNull(PreferenceManager.getInstance().getUser());
	}

	/** Plays a video while logged out: the play history stays on the phone. */
	private void playLocally(String videoId) {
		VideoBean video = new VideoBean();
		video.setVideoId(videoId);
		video.setName("v" + videoId);
		// New records are detected by a growing key count rather than a fixed number, so records
		// already stored do not matter.
		int before = DbHelper.getInstance(activity).findKeys("tv_video_play_histroy:").length;
		new TvPlayHistoryCore().savePlayHistory(activity, video);
		waitFor(() -> DbHelper.getInstance(activity).findKeys("tv_video_play_histroy:").length > before);
	}

	/** The account's play history on the server holds the video. */
	private void uploaded(String videoId) throws Exception {
		TestServer.Got got = new TestServer.Got();
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		waitFor(() -> {
			try {
				// Each round of waitFor sends a new request for the user's list and then scans the
				// answer taken from got for the video id.
				ApiHelp.getInstance().getVideoPlayList(activity, got, user.getId());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			for (Object video : (List<?>) got.next()) {
				if (videoId.equals(((VideoBean) video).getVideoId())) {
					return true;
				}
			}
			return false;
		});
	}

	private String smsCode(String phone, String old) {
		click(R.id.register_codetext_layout);
		// The label matching digits followed by "(s)", such as "59(s)", shows that the countdown
		// has started.
		waitFor(() -> text(R.id.cerification_code_text).matches("\\d+\\(s\\)"));
		// Passing the previous code makes the reset flow wait for a new one; null accepts the
		// first code the server sends.
		waitFor(() -> TestServer.server.lastSmsCode(phone) != null && !TestServer.server.lastSmsCode(phone).equals(old));
		return TestServer.server.lastSmsCode(phone);
	}

	@Test
	public void loginRegisterAndResetPassword() throws Exception {
		launch();
		tap(R.id.main_my);
		header("您尚未登录");
		click(R.id.login_btn);
		waitTop(LoginFragment.class);
		// The empty user name and the blank password are rejected with a toast before anything is
		// sent.
		login("", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000000", " ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000000", "000000");
		// With a wrong password, the test waits for a toast other than the last one, then settles
		// to confirm that the login page stays and no user is stored.
		waitFor(() -> !"密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertTrue(top() instanceof LoginFragment);
		assertNull(PreferenceManager.getInstance().getUser());
		login("13800000000", "123456");
		// The header shows the phone number with its middle digits masked.
		header("138****0000");
		logout();

		// register: SMS code, countdown, register, logged in with the phone's history uploaded
		playLocally("1");
		click(R.id.login_btn);
		click(R.id.login_to_register);
		waitTop(RegisterFragment.class);
		click(R.id.user_xieyi_text);
		assertEquals(UserXieYiActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String phone = "13912340001";
		type(R.id.register_username_edit, phone);
		String code = smsCode(phone, null);
		// during the countdown the code layout asks for no second code
		click(R.id.register_codetext_layout);
		settle();
		// The code is unchanged, which shows that the second tap sent no new SMS.
		assertEquals(code, TestServer.server.lastSmsCode(phone));
		type(R.id.register_cerification_edit, code);
		type(R.id.register_password, "abc123");
		click(R.id.register_btn);
		header("139****0001");
		uploaded("1");
		logout();

		// reset: the new password logs in (through the login page, which uploads the history too)
		playLocally("2");
		click(R.id.login_btn);
		click(R.id.login_to_forget);
		waitTop(RegisterFragment.class);
		type(R.id.register_username_edit, phone);
		// The registration code is passed as the old one, so smsCode waits until a new code has
		// been sent.
		type(R.id.register_cerification_edit, smsCode(phone, code));
		type(R.id.register_password, "654321");
		click(R.id.register_btn);
		// After the reset the app returns to the login page instead of logging in by itself.
		waitTop(LoginFragment.class);
		login(phone, "654321");
		header("139****0001");
		uploaded("2");
	}
}
