<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程实例</title>
</head>
<body>
	<h2>已部署流程</h2>
	<table border="1">
		<tr><th>ID</th><th>KEY</th><th>名称</th><th>版本</th><th>部署ID</th></tr>
		<c:forEach items="${data.pdlist}" var="pd">
			<tr><td><c:out value="${pd.id}" /></td><td><c:out value="${pd.key}" /></td><td><c:out value="${pd.name}" /></td>
				<td><c:out value="${pd.version}" /></td><td><c:out value="${pd.deployementid}" /></td></tr>
		</c:forEach>
	</table>
	<h2>流程实例</h2>
	<table border="1">
		<tr><th>实例ID</th><th>流程定义</th></tr>
		<c:forEach items="${data.pilist}" var="pi">
			<tr><td><c:out value="${pi.id}" /></td><td><c:out value="${pi.processDefinitionId}" /></td></tr>
		</c:forEach>
	</table>
	<h2>个人任务</h2>
	<table border="1">
		<tr><th>任务ID</th><th>名称</th><th>执行ID</th><th>创建时间</th></tr>
		<c:forEach items="${data.tasklist}" var="task">
			<tr><td><c:out value="${task.id}" /></td><td><c:out value="${task.name}" /></td>
				<td><c:out value="${task.executionId}" /></td><td><c:out value="${task.createTime}" /></td></tr>
		</c:forEach>
	</table>
	<h2>组任务</h2>
	<table border="1">
		<tr><th>任务ID</th><th>名称</th><th>执行ID</th><th>创建时间</th></tr>
		<c:forEach items="${data.grouptasklist}" var="task">
			<tr><td><c:out value="${task.id}" /></td><td><c:out value="${task.name}" /></td>
				<td><c:out value="${task.executionId}" /></td><td><c:out value="${task.createTime}" /></td></tr>
		</c:forEach>
	</table>
</body>
</html>
