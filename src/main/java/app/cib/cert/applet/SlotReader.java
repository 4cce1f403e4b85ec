/*
 * Loads a PKCS#11 library through the IAIK wrapper and collects the slots that currently hold a
 * token, keyed by trimmed slot description in the order they are found. Callers run init, then
 * readSlots, then show getSlotNameArray and use getSlotMap to turn the chosen name back into a
 * Slot. Each failure is printed and rethrown as a CertException that carries a message key.
 */
package app.cib.cert.applet;

import app.cib.cert.utils.CertException;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class SlotReader {
    private String moduleName;
    private Module pkcs11Module = null;
    private Map slotMap = new LinkedHashMap();
    
    public SlotReader(String moduleName){
        this.moduleName = moduleName;
    }
    
    public void init() throws CertException {
        try{
            pkcs11Module = Module.getInstance(moduleName);
            pkcs11Module.initialize(null);
            
            //the JDK keeps one native module a path and runs C_Initialize only when it first loads it:
            //run it again, as an earlier call in this JVM has finalized the module
            Method initialize = PKCS11.class.getDeclaredMethod("C_Initialize", Object.class);
            initialize.setAccessible(true);
            // invoke treats the array as the argument list, so C_Initialize receives a single null
            // argument.
            initialize.invoke(pkcs11Module.getPKCS11Module(), new Object[]{null});
        }
        catch(InvocationTargetException e){
            // An already-initialized error from this second call means the module is still live,
            // so it is ignored and init succeeds; any other cause fails the load.
            if (!(e.getCause() instanceof PKCS11Exception) ||
                ((PKCS11Exception)e.getCause()).getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED){
                e.printStackTrace();
                throw new CertException("err.cert.LoadModuleError");
            }
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CertException("err.cert.LoadModuleError");
        }
    }
    
    public Module getPkcs11Module(){
        return pkcs11Module;
    }
    
    /** Reads the slots that hold a token, each under its description */
    public void readSlots() throws CertException {
        try{
            Slot[] slots = pkcs11Module.getSlotList(Module.SlotRequirement.TOKEN_PRESENT);
            for (int i=0; i<slots.length; i++){
                // Slots with the same description share one entry, which holds the later slot but
                // keeps the position of the first.
                slotMap.put(slots[i].getSlotInfo().getSlotDescription().trim(), slots[i]);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CertException("err.cert.ReadSlotError");
        }
    }
    
    public String[] getSlotNameArray(){
        return (String[])slotMap.keySet().toArray(new String[0]);
    }
    
    public Map getSlotMap(){
        return slotMap;
    }
}
