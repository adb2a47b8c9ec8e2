/*
 * Smoke test that builds the game activity through create, start and resume under Robolectric and
 * passes unless something throws.
 */
package com.gh.tangguo2.cn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game activity in Robolectric: mvn -B test -Dtest=Launch -Drobolectric.logging=stdout */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Robolectric.buildActivity(sugarlegend.class).setup();
	}
}
