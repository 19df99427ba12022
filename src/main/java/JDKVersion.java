/*
 * Removes plain Tab from a component's forward focus traversal keys so the component receives it
 * as an ordinary key press. If the focus-traversal API is missing at runtime, the static flag is
 * cleared and later calls do nothing.
 */
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

public class JDKVersion {
    private static boolean useGetFocusTraversalKeys = true;

    public static void setTabAsNormalKey(java.awt.Component c) {
        if (useGetFocusTraversalKeys) {
	    try {
		java.util.Set oldKeys = c.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		java.util.Set newKeys = new java.util.HashSet();
		java.util.Iterator it = oldKeys.iterator();
		while (it.hasNext()) {
		    java.awt.AWTKeyStroke stroke = (java.awt.AWTKeyStroke) it.next();
		    // Tab with any modifier stays a traversal key; only the bare key is dropped.
		    if (stroke.getKeyCode() == KeyEvent.VK_TAB && stroke.getModifiers() == 0) {
			// drop plain TAB from the traversal keys
		    } else {
			newKeys.add(stroke);
		    }
		}
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newKeys);
	    } catch (java.lang.NoSuchMethodError e) {
		useGetFocusTraversalKeys = false;
	    } catch (java.lang.NoClassDefFoundError e) {
		useGetFocusTraversalKeys = false;
	    }
	}
    }
}
