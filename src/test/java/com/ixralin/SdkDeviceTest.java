/*
 * Covers binding, listing, renaming, sending commands to and unbinding devices, and sharing them
 * between two accounts through FentaLiaSDK. Each test has its own SDK instance. register connects
 * and creates a user with the password pw, and login signs that user in, so a test switches
 * accounts by calling login again. ShadowBasicSDK.applianceJoins adds an appliance under a bound
 * gateway as if the device had reported it.
 */
package com.ixralin;

import static com.ixralin.Answer.call;
import static com.ixralin.Answer.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.FentaLiaSDK.ResponseObject;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.standin.ShadowBasicSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Devices and sharing through FentaLiaSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDeviceTest {
	private final FentaLiaSDK sdk = new FentaLiaSDK(RuntimeEnvironment.getApplication());

	@Test
	public void bindListRenameSendUnbind() throws Exception {
		login(register());
		String gw = unique("GW");
		assertTrue(call(r -> sdk.bindDevice("Living room", gw, "1234", r)).ok);
		// Once the appliance has joined, the device list shows the gateway online with one
		// sub-device of type 7 and subtype 2, whose parent is the gateway.
		ShadowBasicSDK.applianceJoins(gw, gw + "-1", 7, 2, "Radiator");

		SmartDevice device = devices().get(0);
		assertEquals(gw, device.devSerial);
		assertEquals("Living room", device.devName);
		assertEquals(1, device.onLine);
		SmartAppliance appliance = device.subDeviceList.get(0);
		assertEquals(gw + "-1", appliance.devSerial);
		assertEquals(7, appliance.devType);
		assertEquals(2, appliance.devSubType);
		assertEquals("Radiator", appliance.devName);
		assertEquals(gw, appliance.devParent);

		// An empty name is refused with code -3.
		assertEquals(-3, call(r -> sdk.modifyDeviceName("", gw, r)).code);
		// A non-ASCII name must be stored and listed unchanged.
		assertTrue(call(r -> sdk.modifyDeviceName("Küche", gw, r)).ok);
		assertEquals("Küche", devices().get(0).devName);

		// The reply echoes command 0x21 and the payload bytes, while a serial that is not bound
		// gives ERR_DEVICE.
		Answer<ResponseObject> sent = call(r -> sdk.send(0x21, new byte[] {1, 2, 3}, gw, r));
		assertEquals(0x21, sent.data.retCmd);
		assertArrayEquals(new byte[] {1, 2, 3}, sent.data.retData);
		assertEquals(ShadowBasicSDK.ERR_DEVICE, call(r -> sdk.send(0x21, new byte[] {1}, gw + "?", r)).code);

		assertTrue(call(r -> sdk.unbindDevice(gw, r)).ok);
		assertTrue(devices().isEmpty());
	}

	@Test
	public void shareWithAnotherAccount() throws Exception {
		String owner = register(), guest = register(), gw = unique("GW");
		login(owner);
		assertTrue(call(r -> sdk.bindDevice("Flat", gw, "1234", r)).ok);
		ShadowBasicSDK.applianceJoins(gw, gw + "-1", 7, 2, "Radiator");
		// The owner shares the gateway's appliance with the guest using share type 1, and the
		// owner's own share list then names the guest.
		assertTrue(call(r -> sdk.addShare(guest, gw, gw + "-1", 1, "2025-01-01", "2025-12-31", r)).ok);
		Answer<List<ShareUserBean>> mine = call(r -> sdk.obtainMineShare(gw, gw + "-1", r));
		assertEquals(guest, mine.data.get(0).destUser);
		assertEquals(1, mine.data.get(0).shareType);

		login(guest);
		Answer<List<ShareDeviceBean>> others = call(sdk::obtainOthersShare);
		ShareDeviceBean share = others.data.get(0);
		assertEquals(owner, share.adminUser);
		assertEquals(gw + "-1", share.subSN);
		assertEquals("Radiator", share.apcName);
		assertEquals("2025-12-31", share.endDate);
		// delShare takes the share id the guest received, after which the guest's list of others'
		// shares is empty.
		assertTrue(call(r -> sdk.delShare(share.sId, r)).ok);
		Answer<List<ShareDeviceBean>> after = call(sdk::obtainOthersShare);
		assertTrue(after.data.isEmpty());
	}

	private String register() throws Exception {
		String user = unique("dan");
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		assertTrue(call(r -> sdk.registerUser(user, "", "pw", "", "", "", r)).ok);
		return user;
	}

	private void login(String user) throws Exception {
		assertTrue(call(r -> sdk.login(user, "pw", "", r)).ok);
	}

	/**
	 * Asserting success here makes a failed list call show up at this point rather than later as a
	 * null list.
	 */
	private List<SmartDevice> devices() throws Exception {
		Answer<List<SmartDevice>> list = call(sdk::obtainDeviceList);
		assertTrue(list.ok);
		return list.data;
	}
}
