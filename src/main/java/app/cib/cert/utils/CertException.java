/*
 * A checked exception whose message and errorCode are the same resource key, such as
 * err.cert.LoginError.
 */
package app.cib.cert.utils;

public class CertException extends Exception {
    private String errorCode;
    
    public CertException(String errorCode){
        super(errorCode);
        this.errorCode = errorCode;
    }
    
    public String getErrorCode(){
        return errorCode;
    }
}
