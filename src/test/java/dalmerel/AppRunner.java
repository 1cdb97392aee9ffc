package dalmerel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/** Starts the program once per test run, as its users do, and waits for its work. */
class AppRunner {

    static DalmeRelApp app() throws Exception {
        synchronized (AppRunner.class) {
            if (view() == null) {
                new Thread(() -> Application.launch(DalmeRelApp.class, new String[]{"admin"})).start();
                for (int i = 0; i < 100 && view() == null; i++) {
                    Thread.sleep(100);
                }
            }
        }
        return DalmeRelApp.getApplication();
    }

    private static DalmeRelView view() {
        try {
            return DalmeRelApp.getApplication().getView();
        } catch (Exception e) {
            return null;
        }
    }

    /** Waits until no background task of the program runs. */
    static void idle() throws Exception {
        Thread.sleep(200);
        for (int i = 0; i < 300 && !DalmeRelApp.getApplication().getContext().getTaskService().getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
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

    /** Answers the option dialog that is showing with value and returns its message. */
    static String answer(Object value) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = find(w, JOptionPane.class);
                if (w.isShowing() && !panes.isEmpty()) {
                    String message = String.valueOf(panes.get(0).getMessage());
                    onEdt(() -> panes.get(0).setValue(value));
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }
}
