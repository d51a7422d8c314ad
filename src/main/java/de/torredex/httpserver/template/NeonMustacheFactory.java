package de.torredex.httpserver.template;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.resolver.FileSystemResolver;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A DefaultMustacheFactory that writes variable values as they are,
 * without escaping them.
 */
public class NeonMustacheFactory extends DefaultMustacheFactory {

    /**
     * constructor
     */
    public NeonMustacheFactory()
    {

    }

    /**
     * constructor with a base directory
     * @param fileRoot
     */
    public NeonMustacheFactory(final File fileRoot)
    {
        super(new FileSystemResolver(fileRoot));
    }

    /**
     * Do NOT escape the value in variables.
     * @param value the variable value
     * @param writer the writer
     */
    @Override
    public void encode(String value, Writer writer) {
        try {
            writer.write(value);
        } catch (IOException ex) {
            Logger.getLogger(NeonMustacheFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
