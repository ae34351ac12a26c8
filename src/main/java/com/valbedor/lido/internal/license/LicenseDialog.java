/*
 * Builds a modal Swing dialog with no owner. It lists the lines of a license resource found
 * through ClassResolver, shows the host ID from LicenseManager.newInstance() and, when a message
 * is given, an HTML notice. buildLayout fills licenseLines before the JList is built on that
 * vector, then assembles the panels and forces a centred 600 by 400 size. The Ok button, the
 * window close box and the Escape key only hide the dialog.
 */
package com.valbedor.lido.internal.license;

import com.valbedor.license.LicenseManager;
import com.valbedor.lido.internal.resource.ClassResolver;
import com.valbedor.lido.internal.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.html.HTMLEditorKit;

/*
 * Modal dialog showing the lines of the license file and the host ID.
 */

public class LicenseDialog extends JDialog implements ActionListener {
	/**
	 * create a modal dialog without owner frame.
	 */
	public LicenseDialog(String licenseFileName, String message) {
		// The null Frame with modal true makes setVisible(true) block the caller until the dialog
		// is hidden; the cast selects the Frame constructor.
		super((java.awt.Frame) null, true);
		buildLayout(licenseFileName, message);
	}

	private void buildLayout(String theFileName, String message) {
		rootPanel = new JPanel();
		hostIdBar = new JPanel();
		hostIdField = new JTextArea();
		contentPanel = new JPanel();
		try {
			// An IOException is only logged; licenseLines then keeps whatever was read before the
			// failure, and is never null because loadLicenseLines creates the vector first.
			loadLicenseLines(theFileName);
		} catch (IOException ioe) {
			System.err.println("File is not accessible " + theFileName);
		}
		licenseList = new JList(licenseLines);
		licenseList.setFont(new Font("Courier New", Font.PLAIN, 12));
		setTitle("Acmesys License Information");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				setVisible(false);
			}
		});
		rootPanel.setLayout(new java.awt.BorderLayout());
		// hostIdBar is later added to textPanel, which moves it there because a Swing component
		// has a single parent.
		rootPanel.add(hostIdBar, java.awt.BorderLayout.SOUTH);
		contentPanel.setLayout(new java.awt.BorderLayout(5, 5));
		contentPanel.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
		JScrollPane listPane = new JScrollPane(licenseList);
		hostIdBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel pidLbl = new JLabel("Your HostID is : ");
		hostIdBar.add(pidLbl);
		hostIdBar.add(hostIdField);
		// Find Host ID - and print the id bar
		hostIdField.setText(String.valueOf(LicenseManager.newInstance()));
		hostIdField.setEditable(false);
		hostIdField.setBackground(this.hostIdBar.getBackground());
		hostIdField.setSelectionColor(java.awt.Color.red);
		java.awt.Font msgF = new java.awt.Font("Courrier", Font.BOLD, 16);
		hostIdField.setFont(msgF);
		pidLbl.setFont(msgF);
		JPanel textPanel = new JPanel(new BorderLayout());
		// A null message leaves out the HTML notice, so textPanel then holds only the host ID bar.
		if (message != null) {
			String defaultMsg =
				"<B>"
					+ message
					+ "</B><BR>If you need a license send your hostid and the modules you want to enable to your <B>Acmesys</B> representative (<B>sales@acmesys.example</B>).<BR>";
			JEditorPane textField = new JEditorPane();
			textField.setFont(msgF);
			textField.setEditable(false);
			textField.setEditorKit(new HTMLEditorKit());
			textField.setText(defaultMsg);
			textField.setBackground(textPanel.getBackground());
			textField.setSelectionColor(textPanel.getBackground());
			textPanel.add(textField, BorderLayout.NORTH);
		}
		textPanel.add(hostIdBar, BorderLayout.SOUTH);
		textPanel.setBorder(
			new CompoundBorder(
				new EtchedBorder(),
				new EmptyBorder(new Insets(2, 2, 2, 2))));
		contentPanel.add(textPanel, BorderLayout.NORTH);
		contentPanel.add(listPane, java.awt.BorderLayout.CENTER);
		JPanel commandPanel = createButtonPanel();
		contentPanel.add(commandPanel, java.awt.BorderLayout.SOUTH);
		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 600;
		int height = 400;
		setSize(new Dimension(width, height));
		// Centres the dialog: on a 1920 by 1080 screen x = (1920 - 600) / 2 = 660 and y = (1080 -
		// 400) / 2 = 340; a screen smaller than 600 by 400 gives negative coordinates.
		int x = (screenSize.width - width) / 2;
		int y = (screenSize.height - height) / 2;
		setLocation(x, y);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		AbstractButton okBt = new JButton("Ok");
		buttonPanel.add(okBt);
		okBt.addActionListener(this);
		return buttonPanel;
	}

	/**
	 * Hides the dialog when the Ok button is pressed.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// A JButton's action command defaults to its label, so the Ok button from
		// createButtonPanel matches here.
		if (e.getActionCommand().equals("Ok")) {
			setVisible(false);
		} else {
			System.out.println("Error event not known " + e.getActionCommand());
		}
	}
	/**
	 * This field has no initializer, so the listener that createRootPane stores during JDialog's
	 * constructor is not overwritten when subclass fields are initialised.
	 */
	ActionListener closeAction;
	protected JRootPane createRootPane() {
		closeAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		JRootPane rootPane = new JRootPane();
		rootPane.registerKeyboardAction(
			closeAction,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
	boolean sizeAdjusted = false;
	public void addNotify() {
		// Record the size of the window prior to pack()'ing.
		java.awt.Dimension size = getSize();
		super.addNotify();
		if (sizeAdjusted)
			return;
		sizeAdjusted = true;
		// Adjust size of frame according to the insets
		java.awt.Insets insets = getInsets();
		setSize(
			insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height);
	}
	/** 
	 * Load the content of the selected file into the
	 * the licenseLines vector. Nothing is loaded when the
	 * name is null or the resource is not found.
	 */

	void loadLicenseLines(String theFileName) throws IOException {
		// A fresh vector is made before the null checks, so a missing name or resource yields an
		// empty list rather than null.
		licenseLines = new Vector();
		if(theFileName == null) return;
		ClassResolver itsCLR = new ClassResolver();
		Resource f = itsCLR.loadResource(theFileName);
		if(f == null) return;
		BufferedReader itsB = new BufferedReader(new InputStreamReader(f.getStream()));
		String l = null;
		while((l = itsB.readLine()) != null) {
			// Each line gets a leading space as a margin; lines A and B end up as " ", " A", " B"
			// once the blank row is inserted at index 0.
			licenseLines.addElement(" " + l);
		}
		licenseLines.add(0," ");
	}
	private Vector licenseLines;
	private JTextArea hostIdField;
	private JList licenseList;
	private JPanel hostIdBar;
	private JPanel contentPanel;
	private JPanel rootPanel;
}
