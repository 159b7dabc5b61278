<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>菜单管理</title>
</head>
<body>
	<h1>菜单</h1>
	<div id="tree"></div>
	<script>
		function render(nodes) {
			var list = document.createElement('ul');
			nodes.forEach(function (node) {
				var item = document.createElement('li');
				item.textContent = node.text + (node.attributes.MENU_URI ? ' (' + node.attributes.MENU_URI + ')' : '');
				if (node.children) {
					item.appendChild(render(node.children));
				}
				list.appendChild(item);
			});
			return list;
		}
		var xhr = new XMLHttpRequest();
		xhr.open('GET', '${pageContext.request.contextPath}/menu/loadAll');
		xhr.onload = function () {
			document.getElementById('tree').appendChild(render(JSON.parse(xhr.responseText || '[]')));
		};
		xhr.send();
	</script>
</body>
</html>
