/*
 * A dialog with a combo box of choices and OK and Cancel buttons, placed at fixed coordinates in a
 * 390 by 160 area. Callers fill it with setCertList, show it, and after it closes read
 * getReturnValue and getSelectedCert. Both buttons lead to actionPerformed, which records the
 * choice and disposes the dialog.
 */
package app.cib.cert.applet;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class Form_SelectCert extends JDialog implements ActionListener {
    //1: the user cancelled (Cancel, or closed the window); 0: OK
    private int returnValue = 1;
    JLabel jLabel1 = new JLabel("Certificate");
    JComboBox jComboBox1 = new JComboBox();
    JButton jButtonOK = new JButton("OK");
    JButton jButtonCancel = new JButton("Cancel");
    XYLayout xYLayout1 = new XYLayout();
    
    public Form_SelectCert(){
        getContentPane().setLayout(xYLayout1);
        xYLayout1.setWidth(390);
        xYLayout1.setHeight(160);
        getContentPane().add(jLabel1, new XYConstraints(20, 20, 80, 24));
        getContentPane().add(jComboBox1, new XYConstraints(100, 20, 270, 24));
        getContentPane().add(jButtonOK, new XYConstraints(100, 110, 100, 28));
        getContentPane().add(jButtonCancel, new XYConstraints(220, 110, 100, 28));
        jButtonOK.addActionListener(this);
        jButtonCancel.addActionListener(this);
        // Pressing Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(jButtonOK);
    }
    
    public void setCertList(String[] certSubjectArray){
        // Items are appended, so calling this twice lists both arrays, and a null array throws
        // NullPointerException.
        for (int i=0; i<certSubjectArray.length; i++){
            jComboBox1.addItem(certSubjectArray[i]);
        }
    }
    
    public String getSelectedCert(){
        // Gives null when the list is empty.
        return (String)jComboBox1.getSelectedItem();
    }
    
    public int getReturnValue(){
        return returnValue;
    }
    
    public void actionPerformed(ActionEvent e){
        returnValue = (e.getSource() == jButtonOK) ? 0 : 1;
        dispose();
    }
}
