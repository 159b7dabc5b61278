/*
 * Parses a process definition XML file with a DOM parser that has external entities and external
 * DTD loading turned off. It collects one JbpmTaskNode per "task" element that has attributes.
 * getTaskNodes builds the parser and the result list, and readNode walks the tree recursively,
 * handing each task's attributes to getFormatJbpmTask. Errors end up printed, never thrown, so
 * callers always get a list back.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.entity.JbpmTaskNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Service
public class SaxReadXmlService {
    private static final String XMLPATH = "jpdl/";

    /**
     * fileName is opened as a filesystem path, not under XMLPATH. Each call fills a list of its own;
     * "" gives an empty list. Parse errors are printed and swallowed, and the list comes back empty.
     */
    public List<JbpmTaskNode> getTaskNodes(String fileName) {
        List<JbpmTaskNode> taskNodes = new ArrayList<JbpmTaskNode>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // no external entities or external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // If the parser does not support one of these features, the exception lands in the
            // catch below and the list comes back empty.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            if (!"".equals(fileName)) {
                System.out.println("fileName: " + fileName);
                // A null fileName passes the "" check, and new File(null) then throws
                // NullPointerException, which is caught like a parse error.
                Document doc = db.parse(new File(fileName));
                Element rootNode = doc.getDocumentElement();
                if (rootNode != null) {
                    readNode(rootNode, taskNodes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskNodes;
    }

    /**
     * Walks elements depth-first in document order. Only "task" elements that have attributes are
     * collected into taskNodes, and their children are walked as well.
     */
    private static void readNode(Node node, List<JbpmTaskNode> taskNodes) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            if (node.hasAttributes()) {
                // The tag name is compared ignoring case, so "Task" matches too.
                if (node.getNodeName().equalsIgnoreCase("task")) {
                    NamedNodeMap map = node.getAttributes();
                    JbpmTaskNode jtask = getFormatJbpmTask(map);
                    taskNodes.add(jtask);
                }
            }
            NodeList childs = node.getChildNodes();
            for (int j = 0; j < childs.getLength(); j++) {
                Node tmp = childs.item(j);
                readNode(tmp, taskNodes);
            }
        }
    }

    /**
     * Attribute names match ignoring case. An assignment attribute is stored as "name,value", e.g.
     * candidate-groups="managers" becomes "candidate-groups,managers". If a task has more than one
     * of assignee, candidate-groups and swimlane, the last one visited overwrites the others.
     */
    private static JbpmTaskNode getFormatJbpmTask(NamedNodeMap map) {
        JbpmTaskNode jtask = new JbpmTaskNode();
        for (int i = 0; i < map.getLength(); i++) {
            Node attr = map.item(i);
            String attrName = attr.getNodeName();
            if ("name".equalsIgnoreCase(attrName)) {
                jtask.setName(attr.getNodeValue());
            } else if ("form".equalsIgnoreCase(attrName)) {
                jtask.setForm(attr.getNodeValue());
            } else if ("g".equalsIgnoreCase(attrName)) {
                jtask.setG(attr.getNodeValue());
            } else if ("assignee".equalsIgnoreCase(attrName) || "candidate-groups".equalsIgnoreCase(attrName)
                    || "swimlane".equalsIgnoreCase(attrName)) {
                String asstype = attrName + "," + attr.getNodeValue();
                jtask.setAsstype(asstype);
            }
        }
        return jtask;
    }
}
