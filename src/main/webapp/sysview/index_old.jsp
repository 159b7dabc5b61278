<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:if test="${empty sessionScope.RealUser}"><c:redirect url="/" /></c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>首页</title>
</head>
<body>
	<h1>欢迎，<c:out value="${sessionScope.RealUser.name}" /></h1>
	<p><a href="${pageContext.request.contextPath}/system/base/logout">退出</a></p>
	<h2>菜单</h2>
	<ul id="menus"></ul>
	<script>
		var xhr = new XMLHttpRequest();
		xhr.open('GET', '${pageContext.request.contextPath}/system/base/userMenus');
		xhr.onload = function () {
			var list = document.getElementById('menus');
			JSON.parse(xhr.responseText || '[]').forEach(function (menu) {
				var item = document.createElement('li');
				var uri = menu.attributes.MENU_URI;
				var node = document.createElement(uri ? 'a' : 'span');
				if (uri) {
					node.href = '${pageContext.request.contextPath}' + uri;
				}
				node.textContent = menu.text;
				item.appendChild(node);
				list.appendChild(item);
			});
		};
		xhr.send();
	</script>
</body>
</html>
