package cn.obrinex.lebo;

import cn.obrinex.lebo.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app on its host: the server stand-in runs, and each test starts as a new app process with the stand-in's state fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppOnHost {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void newProcess() {
		Host.newProcess();
		StandInServer.reset();
	}
}
