package com.ixralin;

import android.app.Application;
import android.content.Context;

import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.FentaLiaSDK.ResponseMethod;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.standin.ShadowBasicSDK;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's caller's part: connect, register, login, bind a device and read the device list,
 * printing each result. Runs on the stand-in cloud (stubs/test) only when asked:
 * mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {

	@Test
	public void connectRegisterLoginAndListDevices() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FentaLiaSDK sdk = new FentaLiaSDK(context);

		Printed<Object> connect = new Printed<Object>("connect");
		sdk.connect("cloud.example", "", "api-key", connect);
		connect.await();

		Printed<Object> register = new Printed<Object>("registerUser");
		sdk.registerUser("ann", "Ann", "secret", "0170 1234567", "ann@mail.example", "", register);
		register.await();

		Printed<Object> login = new Printed<Object>("login");
		sdk.login("ann", "secret", "", login);
		login.await();

		Printed<Object> bind = new Printed<Object>("bindDevice");
		sdk.bindDevice("Living room", "GW-0001", "1234", bind);
		bind.await();
		// the device's own part, played by the stand-in: GW-0001 reports a thermostat paired with it
		ShadowBasicSDK.applianceJoins("GW-0001", "GW-0001-1", 7, 1, "Radiator");

		Printed<List<SmartDevice>> list = new Printed<List<SmartDevice>>("obtainDeviceList");
		sdk.obtainDeviceList(list);
		for (SmartDevice device : list.await()) {
			System.out.println("  device " + device.devSerial + " \"" + device.devName + "\" online=" + device.onLine);
			for (SmartAppliance appliance : device.subDeviceList) {
				System.out.println("    appliance " + appliance.devSerial + " \"" + appliance.devName + "\"");
			}
		}
	}

	/** A ResponseMethod that prints the outcome; the SDK answers on its own thread, so the caller waits. */
	static class Printed<T> extends ResponseMethod<T> {
		private final String call;
		private final CountDownLatch done = new CountDownLatch(1);
		private T data;

		Printed(String call) {
			this.call = call;
		}

		@Override
		public void success(int code, T data) {
			System.out.println(call + ": success " + code);
			this.data = data;
			done.countDown();
		}

		@Override
		public void failure(int code) {
			System.out.println(call + ": failure " + code);
			done.countDown();
		}

		T await() throws InterruptedException {
			if (!done.await(10, TimeUnit.SECONDS)) throw new IllegalStateException(call + ": no answer");
			return data;
		}
	}
}
