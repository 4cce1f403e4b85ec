/*
 * Reuses the certificate dialog for a token login. The inherited combo box lists slot names under
 * a label renamed "Slot", and a password field added below it collects the PIN, which is read back
 * after the dialog closes.
 */
package app.cib.cert.applet;

import com.borland.jbcl.layout.XYConstraints;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

/** The certificate dialog's list, holding the slots, with a PIN field */
public class Form_InputPin extends Form_SelectCert {
    JLabel jLabel2 = new JLabel("PIN");
    JPasswordField jPasswordField1 = new JPasswordField();
    
    public Form_InputPin(){
        jLabel1.setText("Slot");
        getContentPane().add(jLabel2, new XYConstraints(20, 60, 80, 24));
        getContentPane().add(jPasswordField1, new XYConstraints(100, 60, 270, 24));
    }
    
    public void setSlotList(String[] slotNameArray){
        setCertList(slotNameArray);
    }
    
    public String getSelectedSlot(){
        return getSelectedCert();
    }
    
    public String getInputedPin(){
        return new String(jPasswordField1.getPassword());
    }
}
