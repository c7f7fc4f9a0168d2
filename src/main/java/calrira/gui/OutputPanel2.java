package calrira.gui;

import calrira.io.OutputSink;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;

/**
 * Output sink that buffers text and lets its own thread move it into an AWT text area. That thread
 * opens the output dialog whenever text arrives.
 */
public class OutputPanel2 extends Panel implements OutputSink, Runnable {
  TextArea outputArea;
  Dialog outputDialog;
  private Frame parent;
  private Button clearButton, closeButton, stopButton;
  private ProgrammingPanel programPanel;

  /**
   * Shared by the writers and the dispatcher thread. It is also the lock and the wait/notify
   * monitor for both.
   */
  private StringBuffer pendingOutput;

  /* Builds the panel and starts the output dispatcher thread. */
  public OutputPanel2(Frame parent, ProgrammingPanel programPanel) {
	this.parent = parent;
	this.programPanel = programPanel;
	pendingOutput = new StringBuffer();
	buildUi();

	Thread t = new Thread(this, "ThreadedAWTOutputManager dispatcher");
	t.setPriority(Thread.NORM_PRIORITY + 2);
	t.start();
  }

	/*
		Builds the output area and the button row.
	*/
  private void buildUi() {
  	outputDialog = null;

	setLayout(new BorderLayout());
	outputArea = new TextArea("", 10, 80, TextArea.SCROLLBARS_BOTH);

	outputArea.setFont(programPanel.getCurrentFont());

	outputArea.setEditable(false);

	// Let Tab move the focus out of the text area.
	outputArea.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_TAB) {
		  outputArea.transferFocus();
		}
	  }
	});

	Panel buttonPanel = new Panel(new FlowLayout());

	clearButton = new Button("Clear");
	clearButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		clearOutput();
	  }
	});
	buttonPanel.add(clearButton);

	closeButton = new Button("Close");
	closeButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		closeWindow();
	  }
	});
	buttonPanel.add(closeButton);

	stopButton = new Button("Stop");
	setStopEnabled(false);
	stopButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
		if (programPanel != null)
		  programPanel.stopProgram();
	  }
	});
	buttonPanel.add(stopButton);

	add(outputArea, BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);
  }

  public void output(String s) {
	appendPending(s);
  }

  public void outputln(String s) {
	appendPending(s + "\n");
  }

  /**
   * This sink offers no byte stream; callers always get null.
   */
  public OutputStream getRawOutputStream() {
	return null;
  }

	/*
		Appends the text to the pending output buffer and notifies the
		dispatcher thread.
	*/
  private void appendPending(String s) {
	// Writers only append and notify and never touch the text area, so output calls return without
	// waiting on the UI.
	synchronized(pendingOutput) {
	  pendingOutput.append(s);
	  pendingOutput.notifyAll();
	}
  }

  public void closeWindow() {
	// Closing also discards the text shown, so the next output starts an empty window.
	outputDialog.setVisible(false);
	clearOutput();
  }

  public void clearOutput() {
	outputArea.setText("");
  }

  public void setStopEnabled(boolean o) {
	stopButton.setEnabled(o);
  }

  private void showWindow() {
	if (outputDialog == null) {
      // Created on the first output and reused after that. This panel becomes its whole content.
      outputDialog = new Dialog(parent, "Calrira Output Window");
      outputDialog.addWindowListener(new WindowAdapter() {
    	public void windowClosing(WindowEvent we) {
            outputDialog.setVisible(false);
            clearOutput();
    	}
      });
      outputDialog.setLayout(new BorderLayout());
      outputDialog.add(this, BorderLayout.CENTER);
      outputDialog.setSize(parent.getSize());
	}
	outputDialog.setVisible(true);
	outputDialog.toFront();
  }

  /**
   *  Code for the thread that takes the pending output and places it
   *  into the output area.
   */
  public void run() {
  	String outString;
  	while (true) {
  	  outString = null;
	  synchronized(pendingOutput) {
		// Waits only when nothing is pending, so text appended before the wait is not missed.
		if (pendingOutput.length() == 0) {
		  try {
	    	pendingOutput.wait();
	      } catch (InterruptedException ie) {
			// Interrupted while waiting; take whatever is pending now.
			outString = new String(pendingOutput);
	  		pendingOutput.setLength(0);
		  }
		}
		else {
		  outString = new String(pendingOutput);
	  	  pendingOutput.setLength(0);
		}
	  }
	  /// Now that the lock is released, append to the output.
      if (outString != null) {  		// Got anything?
		outputArea.append(outString);
		showWindow();
	  }
	  // Don't hog the CPU.
	  try {
	    // Output arriving during this 200 ms pause is collected into one append on the next pass.
	    Thread.sleep(200);
	  } catch (InterruptedException ie) {
        synchronized(pendingOutput) {
		  outputArea.append(new String(pendingOutput));  // Catch any output that would be blocked.
		  pendingOutput.setLength(0);
        }
		showWindow();
	  }
	}
  }

  public void setOutputFont(Font f) {
	outputArea.setFont(f);
	validate();
  }

}
