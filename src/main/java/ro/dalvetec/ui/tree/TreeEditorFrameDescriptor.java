package ro.dalvetec.ui.tree;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Descriptor of the tree editor frame. The bundles only test for this type; the tree editor
 * itself is not part of this program.
 */
public interface TreeEditorFrameDescriptor extends ApplicationMainFrameDescriptor {
}
