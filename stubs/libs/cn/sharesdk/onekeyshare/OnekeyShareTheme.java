// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme (not served): the look of the
// share sheet.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
