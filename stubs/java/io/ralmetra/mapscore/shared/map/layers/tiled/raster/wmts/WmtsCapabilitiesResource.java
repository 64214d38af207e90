// Stand-in for the absent map engine: the layers and tile matrix sets read from a WMTS capabilities document.
package io.ralmetra.mapscore.shared.map.layers.tiled.raster.wmts;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class WmtsCapabilitiesResource {
    public abstract ArrayList<String> getLayerIdentifiers();

    /** The layer with this identifier, or null. */
    public abstract Layer getLayer(String identifier);

    public abstract ArrayList<String> getTileMatrixSetIdentifiers();

    public static final class Layer {
        private final String identifier;
        private final String title;
        private final String format;
        private final String resourceTemplate;
        private final ArrayList<String> tileMatrixSets;

        Layer(String identifier, String title, String format, String resourceTemplate, ArrayList<String> tileMatrixSets) {
            this.identifier = identifier;
            this.title = title;
            this.format = format;
            this.resourceTemplate = resourceTemplate;
            this.tileMatrixSets = tileMatrixSets;
        }

        public String getIdentifier() { return identifier; }
        public String getTitle() { return title; }
        public String getFormat() { return format; }
        public String getResourceTemplate() { return resourceTemplate; }
        public ArrayList<String> getTileMatrixSets() { return tileMatrixSets; }
    }

    /** Parses the capabilities XML; throws IllegalArgumentException when it is not XML. */
    public static WmtsCapabilitiesResource create(String xml) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid WMTS capabilities", e);
        }
        Map<String, Layer> layers = new LinkedHashMap<>();
        ArrayList<String> matrixSets = new ArrayList<>();
        NodeList contents = doc.getElementsByTagNameNS("*", "Contents");
        for (int i = 0; i < contents.getLength(); i++) {
            for (Node n = contents.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                if ("Layer".equals(e.getLocalName())) {
                    String id = childText(e, "Identifier");
                    String template = null;
                    ArrayList<String> links = new ArrayList<>();
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (!(c instanceof Element)) continue;
                        Element ce = (Element) c;
                        if ("ResourceURL".equals(ce.getLocalName()) && (template == null || "tile".equals(ce.getAttribute("resourceType")))) {
                            template = ce.getAttribute("template");
                        } else if ("TileMatrixSetLink".equals(ce.getLocalName())) {
                            String set = childText(ce, "TileMatrixSet");
                            if (set != null) links.add(set);
                        }
                    }
                    if (id != null) layers.put(id, new Layer(id, childText(e, "Title"), childText(e, "Format"), template, links));
                } else if ("TileMatrixSet".equals(e.getLocalName())) {
                    String id = childText(e, "Identifier");
                    if (id != null) matrixSets.add(id);
                }
            }
        }
        return new WmtsCapabilitiesResource() {
            @Override public ArrayList<String> getLayerIdentifiers() { return new ArrayList<>(layers.keySet()); }
            @Override public Layer getLayer(String identifier) { return layers.get(identifier); }
            @Override public ArrayList<String> getTileMatrixSetIdentifiers() { return new ArrayList<>(matrixSets); }
        };
    }

    private static String childText(Element parent, String localName) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && localName.equals(c.getLocalName())) return c.getTextContent().trim();
        }
        return null;
    }
}
