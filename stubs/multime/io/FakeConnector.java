/*
 * Stand-in for the suite tool's connector wrapper: hands on to the Generic Connection Framework.
 */
package multime.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class FakeConnector {
	public static Connection open(String url, int mode) throws IOException {
		return Connector.open(url, mode);
	}
}
