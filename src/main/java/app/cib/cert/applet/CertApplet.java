/*
 * Applet front end for choosing a certificate on a PKCS#11 token, signing text with it and
 * verifying signatures. During init it reads the module name from the pkcs11Module applet
 * parameter, checks that the module loads, and shows one button that starts certificate selection.
 * Every public operation fills in a default module name when none is set and then builds a fresh
 * CertProcessor. State such as the chosen certificate therefore lives only in the processor from
 * the latest call, and getCert and getCertInfo read from that processor. Results are numeric codes
 * or hex strings, with -1 or null for failure.
 */
package app.cib.cert.applet;

import app.cib.cert.utils.RBFactory;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.JButton;

public class CertApplet extends Applet implements ActionListener {
   /**
    * Chooses where getParameter reads values: system properties when true, applet parameters when
    * false.
    */
   private boolean isStandalone = false;
   private String pkcs11Module;
   /**
    * Replaced on every call to selCert, loadModule and the signing and verifying methods, so
    * getCert and getCertInfo see only what the most recent processor holds.
    */
   private CertProcessor certProcessor;
   private boolean loadModuleFlag = false;
   private RBFactory rb;
   JButton jButton1 = new JButton();
   XYLayout xYLayout1 = new XYLayout();
  
    /**Get a parameter value*/
    public String getParameter(String key, String def) {
        // Falls back to def both when the property is missing and when the applet has no such
        // parameter, so the result is null only if def is null.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }
  
    /**Construct the applet*/
    public CertApplet() {
        
    }
  
    /**Initialize the applet*/
    public void init() {
        try{
            
            // An empty string here makes loadModule substitute the default module name.
            pkcs11Module = getParameter("pkcs11Module", "");
            
            // The result is only logged; init goes on to build the button even when the module
            // fails to load.
            int retVal = this.loadModule();
            if(retVal == 0){
                System.out.println("Load module sucessfully");
            }
            else{
                System.out.println("Failed to load module");
            }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
      
        try  {
            // Kept in its own try so an exception from module loading cannot stop the button from
            // being built.
            jbInit();
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }
  
    /**Component initialization*/
    private void jbInit() throws Exception  {
      
        // The bundle must be loaded before the button text is looked up below.
        rb = RBFactory.getInstance("applet_message");
        
        setBackground(Color.lightGray);
        setLayout(xYLayout1);
        jButton1.setFont(new Font("Arial", Font.PLAIN, 12));
        jButton1.setText(rb.getString("Info_Applet_Select_Cert"));
        jButton1.addActionListener(this);
        // The layout size matches the button's 140 by 28 constraints, so the button fills the
        // applet area.
        xYLayout1.setWidth(140);
        xYLayout1.setHeight(28);
        this.add(jButton1, new XYConstraints(0, 0, 140, 28));
    }
    
    /**Get Applet information*/
    public String getAppletInfo() {
        return "CertApplet Version 1.0.1";
    }
  
    /**Get parameter info*/
    public String[][] getParameterInfo() {
        String[][] pinfo =
        {
            {"pkcs11Module", "String", ""},
        };
        return pinfo;
    }

    /**
     * Returns 0 when the user chose a certificate and it was decoded, otherwise -1; the chosen
     * certificate stays in the new processor for getCert and getCertInfo.
     */
    public int selCert(){
        // Null and empty both mean no module configured; the default is stored back into the
        // field, so later calls reuse it.
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);
        
        
        return certProcessor.selCert();
    }
   
    /**
     * Builds a processor only to load and then finalize the module; init uses the return value as
     * a check.
     */
    public int loadModule(){
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);
        
        return certProcessor.loadModule();
    }

  
    /**
     * Returns the hex signature, or null on failure or cancel; afterwards getCert returns the
     * signing certificate, because the signing path stores it in the processor.
     */
    public String signData(String data){
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);

        return certProcessor.signData(data);
    }
    
    /**
     * @param String: data format is (data1)<$>(data2)*
     * @return String: data format is (signature1)<$>(signature2)*
     */ 
    public String signMultiData(String data){
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);

        return certProcessor.signMultiData(data);
    }
    
    /**
     * One PIN entry and one certificate choice cover every entry; element i of the result is the
     * signature of element i of data, and the whole result is null if any entry fails.
     */
    public String[] signMultiDataArray(String[] data){
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);
        
        return certProcessor.signMultiDataArray(data);
    }
    
    /**
     * Verification does not touch the token: 0 means the signature matches, 1 that it does not, 2
     * that an exception occurred.
     */
    public int verifyData(X509Certificate cert, String data, String signature){
        if ((pkcs11Module == null)|| pkcs11Module.equals("")){
            pkcs11Module = "incryptoki2.dll";
        }
        certProcessor = new CertProcessor(pkcs11Module);
        
        return certProcessor.verifyData(cert, data, signature);
    }
    
    /**
     * Null before any operation has run, and also when the latest processor has not stored a
     * certificate.
     */
    public String getCert(){
        if (certProcessor != null){
            return certProcessor.getCert();
        }
        else{
            return null;
        }
    }
    
    /**
     * Relies on the current processor having read a certificate through selCert.
     */
    public String getCertInfo(int i){
        return certProcessor.getCertInfo(i);
    }

    /**
     * Runs on the event thread, so selCert's modal dialogs hold it until the user finishes.
     */
    public void actionPerformed(ActionEvent e) {
        System.out.println("====================================================");
        if (e.getSource() == jButton1){
            int retVal = this.selCert();
            System.out.println("Select a certificate, return value = " + retVal);
        }
        System.out.println("====================================================");
        return;    
    }

    public static void main(String args[])
    {    
        // No browser initialises this object, so pkcs11Module stays null and each call falls back
        // to the default module.
        CertApplet testObj = new CertApplet();
        
        String data = "test1";
        String data1 = "test2";
        // Prompts for a slot, PIN and certificate, then signs the string "test1".
        String signature = testObj.signData(data);
        System.out.println("Signature: "+signature);
        
        // A second prompt selects the certificate whose public key checks the signature; the check
        // is made against data1, not against the string that was signed.
        if(testObj.selCert()==0){
            String certData = testObj.getCert();
            CertReader certReader = new CertReader();
            certReader.decodeUserCert(certData);
            X509Certificate cert = certReader.getUserCert();
            int retVal = testObj.verifyData(cert, data1, signature);
            System.out.println("Verify Result: " + retVal);
        }
    }
}
