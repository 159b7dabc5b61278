<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>角色管理</title>
</head>
<body>
	<h1>角色</h1>
	<ul id="roles"></ul>
	<script>
		var xhr = new XMLHttpRequest();
		xhr.open('GET', '${pageContext.request.contextPath}/role/load');
		xhr.onload = function () {
			var list = document.getElementById('roles');
			JSON.parse(xhr.responseText || '[]').forEach(function (role) {
				var item = document.createElement('li');
				item.textContent = role.role_name + (role.remark ? ' - ' + role.remark : '');
				list.appendChild(item);
			});
		};
		xhr.send();
	</script>
</body>
</html>
