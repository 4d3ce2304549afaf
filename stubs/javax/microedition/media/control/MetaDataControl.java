/*
 * JSR-135 interface that microemu-midp lacks; only the member the suite calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
	String getKeyValue(String key);
}
