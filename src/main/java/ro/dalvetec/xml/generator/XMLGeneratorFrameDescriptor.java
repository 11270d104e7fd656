package ro.dalvetec.xml.generator;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Descriptor of the XML instance generator frame. The bundles only test for this type; the
 * generator itself is not part of this program.
 */
public interface XMLGeneratorFrameDescriptor extends ApplicationMainFrameDescriptor {
}
