<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<body>
	<p>제목: ${subject}</p>
	<p>파일이름: ${fileName}</p>
	<p>크기: ${fileSize}</p>
	<p>종류: ${fileType}</p>
	<p>저장이름: ${realName}</p>
	<p>저장경로: ${realPath}</p>
</body>
</html>
