/*
 * Holds the subject text and the uploaded file for a Struts form; each setter stores its value and
 * each getter returns it unchanged.
 */
package obvirix;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class FormFileUpload extends ActionForm{
	
	private static final long serialVersionUID = 1L;
	private String subject;
	/**
	 * Null until setAtt is called.
	 */
	private FormFile att;
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public FormFile getAtt() {
		return att;
	}
	public void setAtt(FormFile att) {
		this.att = att;
	}
}
