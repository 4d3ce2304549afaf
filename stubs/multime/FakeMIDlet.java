/*
 * Stand-in for the suite tool's MIDlet base: a plain MIDlet, so that MicroEmulator starts each
 * program of the suite by its class name.
 */
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
