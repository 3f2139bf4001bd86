<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="wf" uri="/webfigures" %>
<!DOCTYPE html>
<html>
<head><title>WebFigure</title></head>
<body>
<wf:web-figure/>
</body>
</html>
