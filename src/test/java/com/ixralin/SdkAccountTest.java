/*
 * Runs account flows through FentaLiaSDK from start to end: register, login, profile and password
 * changes, reset and verification codes, third-party login and logout. Every user name comes from
 * Answer.unique, so no two tests collide on an account. Each SDK call goes through Answer.call,
 * which blocks until the callback fires. Codes sent by mail or SMS are read back with
 * ShadowBasicSDK.lastMessageTo, and error codes are compared with its ERR_ constants.
 */
package com.ixralin;

import static com.ixralin.Answer.call;
import static com.ixralin.Answer.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.UserBean;
import com.ixralin.standin.ShadowBasicSDK;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Session and account through FentaLiaSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAccountTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerLoginProfileAndPassword() throws Exception {
		FentaLiaSDK sdk = new FentaLiaSDK(context);
		String user = unique("ann");
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		assertTrue(call(r -> sdk.registerUser(user, "Ann", "pw1", "0170", user + "@mail.example", "", r)).ok);
		assertTrue(call(r -> sdk.login(user, "pw1", "", r)).ok);
		// A successful login stores the user id in shared preferences, and -1 is the default
		// returned when nothing was stored.
		assertTrue((Integer) SharePreferenceUtil.get(context, "userId", -1) >= 0);

		HashMap<String, Object> change = new HashMap<String, Object>();
		// The ampersand checks that a special character in the profile survives the trip to the
		// server and back.
		change.put("nickName", "Annie & co");
		assertTrue(call(r -> sdk.modiUserInfo("pw1", change, r)).ok);
		Answer<UserBean> info = call(sdk::obtainUserInfo);
		assertEquals(user, info.data.name);
		assertEquals(user + "@mail.example", info.data.email);
		assertEquals("Annie & co", info.data.nickName);

		assertTrue(call(r -> sdk.modifyUserPwd(user, "pw1", "pw2", r)).ok);
		// After the change, the old password is refused with ERR_PASSWORD while the new one works.
		assertEquals(ShadowBasicSDK.ERR_PASSWORD, call(r -> sdk.login(user, "pw1", "", r)).code);
		assertTrue(call(r -> sdk.login(user, "pw2", "", r)).ok);
	}

	@Test
	public void codesAndResets() throws Exception {
		FentaLiaSDK sdk = new FentaLiaSDK(context);
		String user = unique("bob"), mail = user + "@mail.example", phone = unique("0171"), newPhone = unique("0172");
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		assertTrue(call(r -> sdk.registerUser(user, "", "pw1", phone, mail, "", r)).ok);

		// Reset by mail requires the address the user registered with, and any other address gives
		// ERR_MISMATCH.
		assertEquals(ShadowBasicSDK.ERR_MISMATCH, call(r -> sdk.resetPasswordByEmail(user, "x@mail.example", r)).code);
		assertTrue(call(r -> sdk.resetPasswordByEmail(user, mail, r)).ok);
		// The mail sent to the registered address carries the new password, which is then used to
		// log in directly.
		String mailed = ShadowBasicSDK.lastMessageTo(mail);
		assertTrue(call(r -> sdk.login(user, mailed, "", r)).ok);
		assertTrue(call(r -> sdk.reActiveByEmail(user, mail, r)).ok);
		assertEquals("activate " + user, ShadowBasicSDK.lastMessageTo(mail));

		assertTrue(call(r -> sdk.obtainImageAuthCode("corp", "reset", r)).ok);
		// An SMS code request with a wrong image code fails with ERR_AUTH_CODE.
		assertEquals(ShadowBasicSDK.ERR_AUTH_CODE, call(r -> sdk.obtainSMSAuthCode(1, phone, "wrong", r)).code);
		String sms = smsTo(sdk, phone);
		assertTrue(call(r -> sdk.bsdkVerifySmsCode(phone, sms, r)).ok);
		assertTrue(call(r -> sdk.resetPasswordByPhone(user, "pw3", phone, sms, r)).ok);
		assertTrue(call(r -> sdk.login(user, "pw3", "", r)).ok);

		String code = smsTo(sdk, newPhone);
		// Changing the phone number needs the current password and an SMS code sent to the new
		// number.
		assertTrue(call(r -> sdk.modiPhoneNumber(user, "pw3", newPhone, code, r)).ok);
		Answer<UserBean> info = call(sdk::obtainUserInfo);
		assertEquals(newPhone, info.data.mobile);
	}

	@Test
	public void thirdPartyLoginAndLogout() throws Exception {
		FentaLiaSDK first = new FentaLiaSDK(context);
		assertTrue(call(r -> first.connect("cloud.example", "", "key", r)).ok);
		String openId = unique("open");
		assertTrue(call(r -> first.loginWithThird("wechat", openId, "token", r)).ok);
		Answer<UserBean> info = call(first::obtainUserInfo);
		assertEquals("third1:" + openId, info.data.name);
		assertTrue(call(first::logout).ok);
		// After logout, a call that needs a session fails with ERR_SESSION.
		assertEquals(ShadowBasicSDK.ERR_SESSION, call(first::obtainDeviceList).code);

		// after logout the instance takes up the session a later login saved, not its old one
		FentaLiaSDK second = new FentaLiaSDK(context);
		String user = unique("cy");
		assertTrue(call(r -> second.connect("cloud.example", "", "key", r)).ok);
		assertTrue(call(r -> second.registerUser(user, "", "pw1", "", "", "", r)).ok);
		assertTrue(call(r -> second.login(user, "pw1", "", r)).ok);
		// first has no session of its own at this point, so this call succeeds only through the
		// session saved by second's login. second's login with pw2 then confirms the change took
		// effect.
		assertTrue(call(r -> first.modifyUserPwd(user, "pw1", "pw2", r)).ok);
		assertTrue(call(r -> second.login(user, "pw2", "", r)).ok);
	}

	/** The SMS code the server sends to the phone, after the image code check. */
	private static String smsTo(FentaLiaSDK sdk, String phone) throws Exception {
		assertTrue(call(r -> sdk.obtainImageAuthCode("corp", "sms", r)).ok);
		// objResponse.retData holds the data of the last reply, which here is the image code text
		// needed for the SMS request.
		String image = new String(sdk.objResponse.retData);
		assertTrue(call(r -> sdk.obtainSMSAuthCode(1, phone, image, r)).ok);
		return ShadowBasicSDK.lastMessageTo(phone);
	}
}
