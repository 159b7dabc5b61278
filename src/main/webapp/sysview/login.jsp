<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
</head>
<body>
	<h1>登录</h1>
	<form id="loginForm" action="${pageContext.request.contextPath}/login" method="post">
		<p><label>用户名 <input type="text" name="loginCode"></label></p>
		<p><label>密码 <input type="password" name="password"></label></p>
		<p><button type="submit">登录</button></p>
		<p id="message"></p>
	</form>
	<script>
		var form = document.getElementById('loginForm');
		form.onsubmit = function () {
			var xhr = new XMLHttpRequest();
			xhr.open('POST', form.action);
			xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
			xhr.onload = function () {
				if (xhr.responseText === 'success') {
					location.href = '${pageContext.request.contextPath}/welcome/index_old';
				} else {
					document.getElementById('message').textContent = '用户名或密码错误';
				}
			};
			xhr.send('loginCode=' + encodeURIComponent(form.loginCode.value)
					+ '&password=' + encodeURIComponent(form.password.value));
			return false;
		};
	</script>
</body>
</html>
