/*
 * Lists the .xml files in the "jpdl" classpath directory as ProcessDefinitionFile records carrying
 * the name, path, a size string and a .png image path built from the file path. Only files with an
 * exact lower-case ".xml" suffix are included.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.entity.ProcessDefinitionFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PdFileService
{
    private static final String PATH = "jpdl";

    public List<ProcessDefinitionFile> ListJbpmDirFiles()
            throws MalformedURLException, URISyntaxException {
        // The resource must exist and sit in a plain file system directory: getResource returns
        // null when it is absent, and new File(uri) throws IllegalArgumentException for a URI
        // inside a jar.
        URL url = Thread.currentThread().getContextClassLoader()
                .getResource(PATH);
        URI uri = url.toURI();
        File file = new File(uri);
        File[] files = file.listFiles();

        List<ProcessDefinitionFile> pdList = null;
        // An empty directory returns null, while a directory with no .xml files returns an empty
        // list.
        if (files.length != 0) {
            pdList = new ArrayList<ProcessDefinitionFile>();
            for (int i = 0; i < files.length; i++) {
                File jpdlFile = files[i];
                if (!isXMLFile(jpdlFile))
                    continue;
                ProcessDefinitionFile pdfile = new ProcessDefinitionFile();
                pdfile.setFilename(jpdlFile.getName());
                pdfile.setPath(jpdlFile.getPath());
                // length() counts bytes, so a 2048-byte file gives "2048k".
                pdfile.setSize(jpdlFile.length() + "k");
                // String.replace changes every ".xml" in the path, so "/jpdl/leave.xml" becomes
                // "/jpdl/leave.png".
                pdfile.setImgpath(jpdlFile.getPath().replace(".xml", ".png"));
                pdList.add(pdfile);
            }

            return pdList;
        }
        return pdList;
    }

    /**
     * Returns false for null; the check is case-sensitive, so "a.XML" is skipped, and a directory
     * named "x.xml" would pass.
     */
    private static boolean isXMLFile(File file) {
        boolean flag = false;
        if ((file != null) && (file.getName().endsWith(".xml"))) {
            flag = true;
        }
        return flag;
    }
}
