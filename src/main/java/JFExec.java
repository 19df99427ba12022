import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class JFExec extends Thread {
    InputStream is;
    OutputStream os;


    public static int exec (String cmdline) {
	Runtime rt = Runtime.getRuntime ();
	Process proc;

	try {
	    proc = rt.exec (cmdline);
	} catch (IOException e) {
	    System.out.println (e);
	    return 1;
	} catch (SecurityException e) {
	    System.out.println (e);
	    return 1;
	}


	// The child gets no input: its standard input is closed at once.
	try {
	    proc.getOutputStream().close();
	} catch (IOException e) {}

	// Both output streams are drained on their own threads so that the child does not block on a
	// full pipe. Returns 0 without waiting for the child to exit.
	new JFExec (proc.getInputStream(), false).start();

	new JFExec (proc.getErrorStream(), true).start();
	
	return 0;
    }




    public JFExec (InputStream is, boolean err) {
	this.is = is;

	if (err)
	    os = System.err;
	else
	    os = System.out;
    }


    /**
     * Copies byte by byte until end of stream, then closes the stream. A read error just ends the
     * copy.
     */
    public void run () {
	try {
	    while (true) {
		int ch = is.read();

		if (ch == -1)
		    break;

		os.write (ch);
	    }
	}
	catch (IOException e) {}

	try {
	    is.close();
	}
	catch (IOException e) {}
    }
}
