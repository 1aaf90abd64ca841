// Stand-in for the user: every 200 ms it prints new dialogs and applies the next --do action to the top one.
package fesa.host;

import java.util.*;
import java.util.List;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.*;

class Driver implements Runnable {
    static final Map<String, Integer> STYLES = Map.of("press", SWT.PUSH, "check", SWT.CHECK, "uncheck", SWT.CHECK, "select", SWT.RADIO);
    final Deque<String> actions;
    final Set<Object> seen = new HashSet<>();

    Driver(List<String> actions) {
        this.actions = new ArrayDeque<>(actions);
        Host.display.timerExec(200, this);
    }

    @Override
    public void run() {
        if (Host.workbench.isDisposed()) return;
        Host.display.timerExec(200, this); // first, to drive the dialogs an action opens
        try {
            tick();
        } catch (Throwable t) {
            Host.log("driver", t);
        }
    }

    void tick() throws Exception {
        Shell top = null;
        for (Shell s : Host.display.getShells()) {
            if (s != Host.workbench && s.isVisible()) {
                if (seen.add(s)) {
                    System.out.println("[shell] " + s.getText());
                    if (s.getData() instanceof IconAndMessageDialog dialog) {
                        var message = IconAndMessageDialog.class.getDeclaredField("message");
                        message.setAccessible(true);
                        System.out.println("  message: " + message.get(dialog));
                    }
                }
                if (Arrays.stream(s.getShells()).noneMatch(Shell::isVisible)) top = s;
            }
        }
        if (top == null && Host.display.getActiveShell() == null) {
            Host.workbench.forceActive(); // as the window manager would
        }
        // a native MessageBox is the modal dialog while open
        var getModalDialog = Display.class.getDeclaredMethod("getModalDialog");
        getModalDialog.setAccessible(true);
        MessageBox box = getModalDialog.invoke(Host.display) instanceof MessageBox b ? b : null;
        if (box != null && seen.add(box)) {
            System.out.println("[shell] " + box.getText() + " (native message box)\n  message: " + box.getMessage());
        }
        String action = box == null && top == null ? null : actions.poll();
        if (action == null) return;
        System.out.println("[do] " + action);
        String verb = action.replaceAll(":.*", "");
        String arg = action.substring(action.indexOf(':') + 1);
        if (box != null) {
            var handle = MessageBox.class.getDeclaredField("handle");
            handle.setAccessible(true);
            OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), SWT.class.getField(arg.toUpperCase()).getInt(null));
        } else if (verb.equals("dump")) {
            for (Control c : controls(top)) {
                String text = c instanceof Button b ? b.getText() + (b.getSelection() ? " (selected)" : "")
                        : c instanceof Label l ? l.getText() : c instanceof Group g ? g.getText() : c instanceof Text t ? t.getText() : "";
                if (!text.isEmpty() || c instanceof Text) {
                    System.out.println("  " + c.getClass().getSimpleName() + ": " + text);
                }
            }
        } else if (!apply(controls(top), verb, arg)) {
            System.out.println("[do] nothing matches " + action + " in " + top.getText());
        }
    }

    // type:LABEL=V fills the Text after that label, type:N=V the N-th Text
    static boolean apply(List<Control> controls, String verb, String arg) {
        String key = arg.replaceAll("=.*", "");
        int index = key.matches("\\d+") ? Integer.parseInt(key) : -1;
        boolean afterLabel = false;
        for (Control c : controls) {
            if (verb.equals("type") && c instanceof Text t && (afterLabel || index-- == 0)) {
                t.setText(arg.substring(key.length() + 1));
                return true;
            }
            if (c instanceof Button b && same(b.getText(), arg) && (b.getStyle() & STYLES.getOrDefault(verb, 0)) != 0) {
                // The other radio buttons lose their selection without getting a Selection event,
                // unlike a click in SWT, where the radio button being deselected also receives
                // one.
                for (Control sibling : verb.equals("select") ? b.getParent().getChildren() : new Control[0]) {
                    if (sibling instanceof Button radio && (radio.getStyle() & SWT.RADIO) != 0) {
                        radio.setSelection(false);
                    }
                }
                b.setSelection(!verb.equals("uncheck")); // no effect on a push button
                b.notifyListeners(SWT.Selection, new Event());
                return true;
            }
            afterLabel = c instanceof Label l ? same(l.getText(), key) : afterLabel;
        }
        return false;
    }

    static List<Control> controls(Control c) {
        List<Control> list = new ArrayList<>();
        if (c.isVisible()) {
            list.add(c);
            for (Control child : c instanceof Composite composite ? composite.getChildren() : new Control[0]) {
                list.addAll(controls(child));
            }
        }
        return list;
    }

    static boolean same(String widgetText, String wanted) {
        String t = widgetText.replace("&", "").trim();
        return t.equalsIgnoreCase(wanted) || t.equalsIgnoreCase(wanted + ":");
    }
}
