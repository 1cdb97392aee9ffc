package dalmerel;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * One background job of the program, with its message and progress shown in the status bar.
 */
public class DalmeRelTask extends Task<Void, Void> {

    /** The work of a task; it may report through the task it is given. */
    public interface Job {
        void run(DalmeRelTask task) throws Exception;
    }

    private final Job job;

    public DalmeRelTask(Application application, String message, Job job) {
        super(application);
        this.job = job;
        setMessage(message);
    }

    @Override
    protected Void doInBackground() throws Exception {
        // An exception thrown by the job ends the task and is reported through failed below.
        job.run(this);
        return null;
    }

    /** Shows why the job failed; the program stays usable. */
    @Override
    protected void failed(Throwable cause) {
        cause.printStackTrace();
        // Exceptions without a message fall back to toString, so the dialog never shows an empty
        // text.
        JOptionPane.showMessageDialog(null, cause.getMessage() != null ? cause.getMessage() : cause.toString(),
                getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /** Shows value of max, clamped into 0..max. */
    public void setValue(int value, int max) {
        // Task.setProgress rejects a range with max not above min and a value outside it, hence
        // the guard and clamp. For example, setValue(150, 100) shows 100 of 100.
        if (max > 0) {
            setProgress(Math.max(0, Math.min(value, max)), 0, max);
        }
    }

    public void setText(String message) {
        setMessage(message);
    }
}
