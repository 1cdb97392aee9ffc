package dalmerel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/** Starts the program once per test run, as its users do, and waits for its work. */
class AppRunner {

    /**
     * Read and set only under the AppRunner.class lock.
     */
    private static boolean launched;

    /** Launches the program once; asks for it only once its main window shows (earlier, it makes another). */
    static DalmeRelApp app() throws Exception {
        // The lock makes concurrent callers launch once. Later callers wait until the first has
        // seen the main window.
        synchronized (AppRunner.class) {
            if (!launched) {
                launched = true;
                // Launched on its own thread. The loop below waits up to 100 × 100 ms = 10 s for
                // the main window.
                new Thread(() -> Application.launch(DalmeRelApp.class, new String[]{"admin"})).start();
                for (int i = 0; i < 100 && !mainWindowShows(); i++) {
                    Thread.sleep(100);
                }
            }
        }
        // If the window did not show within 10 s, whatever getApplication gives is returned.
        return DalmeRelApp.getApplication();
    }

    private static boolean mainWindowShows() {
        for (Frame f : Frame.getFrames()) {
            if ("mainFrame".equals(f.getName()) && f.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until no background task of the program runs. */
    static void idle() throws Exception {
        // The first 200 ms let a task just started register with the task service before the
        // check.
        Thread.sleep(200);
        for (int i = 0; i < 300 && !DalmeRelApp.getApplication().getContext().getTaskService().getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // An empty run on the event thread lets the events queued by finished tasks be handled
        // first.
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The components of type t below c, in depth-first order. */
    static <T> List<T> find(Component c, Class<T> t) {
        List<T> found = new ArrayList<>();
        if (t.isInstance(c)) {
            found.add(t.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, t));
            }
        }
        return found;
    }

    /** The first component of type t in a showing window, waiting up to 10 s for one. */
    static <T> T showing(Class<T> t) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                List<T> found = find(w, t);
                // Only showing windows count, so hidden windows left by earlier tests are skipped.
                if (w.isShowing() && !found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + t.getSimpleName() + " shows");
    }

    /** Answers the option dialog that is showing with value and returns its message. */
    static String answer(Object value) throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        // Setting the value on the event thread closes the dialog and hands value to the code that
        // opened it.
        onEdt(() -> pane.setValue(value));
        return String.valueOf(pane.getMessage());
    }
}
