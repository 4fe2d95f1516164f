<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<body>
	<form action="upload.do" method="post" enctype="multipart/form-data">
		제목 <input type="text" name="subject"><br>
		파일 <input type="file" name="att"><br>
		<input type="submit" value="업로드">
	</form>
</body>
</html>
