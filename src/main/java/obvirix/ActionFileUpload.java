package obvirix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Only the subject is passed on when no file part arrives; otherwise the file is saved and its
 * details are added.
 */
public class ActionFileUpload extends Action {
	private static final AtomicLong seq = new AtomicLong();
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			   HttpServletRequest request, HttpServletResponse response)
    throws Exception {
		
		// 1. 클라이언트(브라우저) 에서 입력한 값 받기
		FormFileUpload f = (FormFileUpload) form;
		String subject = f.getSubject();
		FormFile att = f.getAtt();
		
		//  2. 업로드하는 로직 구현
		if( att != null ) { 			/*업로드 요청건에 한하여 실행됨*/	
		String realName="", realPath = "";
		String fileName = att.getFileName();		// 사용자가 직접 업로드한 파일이름
		String fileContentType = att.getContentType();
		int fileSize = att.getFileSize();
		String path    = "/upload";				// 파일 시스템 기준으로 경로를 작성하면안됨.
	
		
		// IO
		InputStream in = null; 
		OutputStream os = null;
			
		// 업로드 처리 로직
		try { 
			String ext = att.getFileName();
			int index = 0;
			boolean findExt =false;
			
			// 마지막 '.' 뒤의 문자열을 확장자로 사용
			while((index= ext.indexOf("."))!=-1) {
				// Each pass drops everything up to the first '.', so "a.b.jpg" becomes "b.jpg",
				// then "jpg".
				ext= ext.substring(index+1);
				findExt=true;
			}
			
			// 2.1 서버에서 중복이름 발생하지 않도록..
			// SimpleDateFormat
			SimpleDateFormat SD=new SimpleDateFormat("yyyyMMddHHmmss");
			// Name is a 14-digit timestamp, the epoch millis, then a counter. The counter keeps
			// two uploads in the same millisecond in this JVM from sharing a name.
			String rndName =SD.format(new Date())+System.currentTimeMillis()+seq.incrementAndGet();
			realName=findExt? rndName+"."+ext :rndName;
			
			// 2.2 사용할 데이터 정리(realPath : c:\workspace,,, , realName : 2345736.jpg)
			ServletContext application = getServlet().getServletContext();
			// Maps the web path to a directory under the deployed application.
			realPath = application.getRealPath(path); // c:\workspace...~
			
			// 2.3 데이터 위치 정리
			File file = new File(realPath + "/" + realName);
			os = new BufferedOutputStream(new FileOutputStream(file));
			in = att.getInputStream();
			
			// 2.4 실제 IO 처리
			byte[] buffer = new byte[1024*4];
			int len;
			// Write only the len bytes just read; the last read is usually shorter than the
			// buffer.
			while( (len = in.read(buffer,0,buffer.length)) != -1 ) {
				os.write(buffer, 0, len);
			}	
			os.flush();
		}
		catch(Exception e) {
			e.printStackTrace();
			// Rethrown so the request fails; the finally block still closes both streams.
			throw e;
		}
		finally {	
			try { if( os != null ) os.close(); } catch(IOException ig) {}
			try { if( in != null ) in.close(); } catch(IOException ig) {}
		}
		// 5. 결과를 request나 session 객체에 저장한다. !!!!
		request.setAttribute("realPath", realPath);
		request.setAttribute("realName", realName);
		request.setAttribute("fileName", fileName);
		request.setAttribute("fileSize", fileSize);
		request.setAttribute("fileType", fileContentType);
	}
		
		// 3. 업로드에 필요한 값들은 뷰페이지(resultPage)에게 저장해서 넘겨준다. !!!
		request.setAttribute("subject", subject);
		
		// 4. 뷰페이지를 선택한다.
		return mapping.findForward("result");
	}
}
