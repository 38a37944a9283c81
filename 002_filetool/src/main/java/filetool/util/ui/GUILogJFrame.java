/*
 * A log window that mirrors MyLog: it shows logged lines in a list and can print a selected line
 * to standard output. At most one instance is tracked in gUILog. showLog creates it or focuses the
 * existing one, and dispose clears it. Lines arrive in two ways: a MyLog listener appends each new
 * line, and a background FillInListThread rebuilds the whole list from MyLog.getLog when its
 * update flag is set. The constructor sets that flag once to load the existing log.
 */
package filetool.util.ui;

import arcommon.MyThread;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.MyLog;
import arcommon.ui.component.MyJList;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GUILogJFrame extends AbstractSettingsJFrame {
    private static GUILogJFrame gUILog = null;
    
    private MyJList content;
    
    /**
     * Polls the volatile update flag. While the flag is false, doLoop sleeps 100 ms. When it is
     * set, the flag is cleared before the reload, so a request made during the reload is not lost.
     */
    private class FillInListThread extends MyThread {
        public volatile boolean update = false;
        
        @Override
        protected void doLoop() {
            if (!update) {
                Util.sleep(100);
                return;
            }
            update = false;
            GUILogJFrame.this.update();
        }
    }
    
    private FillInListThread fillInListThread;
    private ActionListener actionListener;
    
    private static final long serialVersionUID = -4926886522362356489L;
    
    public static void showLog() {
        if (gUILog != null) {
            gUILog.requestFocus();
            return;
        }
        gUILog = new GUILogJFrame();
    }
    
    public static void hideLog() {
        if (gUILog == null) {
            return;
        }
        gUILog.dispose();
    }
    
    public static GUILogJFrame getFrame() {
        return gUILog;
    }
    
    public GUILogJFrame() {
        super("Log");
        this.getContentPane().setLayout(new BorderLayout());
        this.content = new MyJList();
        this.getContentPane().add(this.content, BorderLayout.CENTER);
        this.content.setPreferredSize(new Dimension(800, 200));
        
        JPanel panel = new JPanel();
        this.getContentPane().add(panel, BorderLayout.SOUTH);
        JButton button = new JButton("Print in sysout");
        panel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                eventButtonPrintActionPerformed();
            }
        });
        
        this.fillInListThread = new FillInListThread();
        this.fillInListThread.start();
        // The flag is set after start, so the first loop that sees it loads the existing log.
        this.fillInListThread.update = true;
        
        this.actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventLogActionPerformed(e);
            }
        };
        MyLog.addActionListener(this.actionListener);
        this.addWindowListener(this);
        this.setVisible(true);
    }
    
    private void eventLogActionPerformed(ActionEvent e) {
        this.content.add(e.getActionCommand());
        this.content.scrollToTheBottom();
    }
    
    private void eventButtonPrintActionPerformed() {
        int index = this.content.getSelectedIndex();
        if (index != -1) {
            // Stored lines mark line breaks with <newline>; these markers are turned into CRLF
            // before printing.
            String s = StringUtil.replace(this.content.getItem(index), "<newline>", "\r\n");
            System.out.println("Output from GUILog begin....");
            System.out.println(s);
            System.out.println("...Output from GUILog end");
        } else {
            GUIUtil.showErrorMessage("Select a line");
        }
    }
    
    @Override
    public void dispose() {
        // Removes the log listener and asks the thread to stop; clearing gUILog lets the next
        // showLog build a new frame.
        super.dispose();
        MyLog.removeActionListener(this.actionListener);
        this.fillInListThread.requestToStop();
        if (gUILog == null) {
            return;
        }
        gUILog = null;
    }
    
    private void update() {
        // The log is read on the calling background thread, and the list is rebuilt on the Swing
        // event thread through invokeLater.
        final List<String> lines = MyLog.getLog();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GUILogJFrame.this.content.removeAll();
                for (String item : lines) {
                    GUILogJFrame.this.content.add(item);
                }
                GUILogJFrame.this.content.scrollToTheBottom();
            }
        });
    }
}
