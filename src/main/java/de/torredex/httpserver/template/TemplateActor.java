package de.torredex.httpserver.template;

import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.sun.net.httpserver.HttpExchange;

import de.torredex.httpserver.base.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Renders a template for an http exchange
 */
public class TemplateActor {
    private final static Logger logger = Logger.getLogger(TemplateActor.class.getName());
    public static final String STR_DOT = ".";
    public static final String STR_EMPTY = "";
    public static final String STR_SLASH = "/";
    public static final String ATTR_TEMPLATE = "template";

    
    public TemplateActor() {
    }

    /**
     * Load and render a template.
     * @param exchange the http exchange associated with the template
     * @param data the data for the template
     * @return the rendered template (html)
     * @throws IOException 
     */
    public String render(HttpExchange exchange, final Map data) throws IOException
    {
        HttpHelper helper = new HttpHelper();

        Map attributes = exchange.getHttpContext().getAttributes();
        String fileBase = helper.getAttrStr(attributes, "fileBase", STR_EMPTY);
        File fileRoot = new File(fileBase);

        String template = helper.getAttrStr(attributes, ATTR_TEMPLATE, STR_EMPTY);
        File templateFile = new File(fileRoot, template);
        
        // load from the file base if the template exists there, otherwise use the default lookup
        Mustache m;
        if (templateFile.exists())
        {
            MustacheFactory mf = new NeonMustacheFactory(fileRoot);
            m = mf.compile(template);
        }
        else {
            MustacheFactory mf = new NeonMustacheFactory();
            m = mf.compile(template);
        }

        StringWriter writer = new StringWriter();
        m.execute(writer, data).flush();
        return writer.toString();
    }
}
