package com.galberio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter that shows directories and files with one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<String>();
    private String description = "";

    /** Adds an extension, without the dot; matching ignores case. */
    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        // Directories are always shown so the user can navigate.
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot or only a leading one. Only the last extension counts,
        // so "a.tar.gz" matches "gz".
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
