package com.valtevik.editor.example;

import com.valtevik.editor.editors.author.clipboard.ClipboardSupport;
import com.valtevik.editor.editors.author.dita.DitaMapAuthorEditor;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.AuthorEditorComponent;
import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.dialogs.choice.ElementsChoice;
import ro.dalvetec.ecss.dita.dialogs.choice.KeysChoice;
import ro.dalvetec.ecss.dita.dialogs.enumeration.LinkEnumerationInfo;
import ro.dalvetec.ecss.dita.dialogs.proposal.CompletionProposalInfo;
import ro.dalvetec.ecss.dita.dialogs.reference.LinkOptions;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceSearchTab;
import ro.dalvetec.ecss.dita.filter.FilterOptions;
import ro.dalvetec.ecss.dita.reference.ReferenceType;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.AuthorAccessImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The DITA menu of the <code>ditamap FILE</code> mode: does the author page's part, calling each
 * DITA support method of {@link DitaMapAuthorEditor} on the map open in the DITA Maps Manager, and
 * prints what comes back. The author page is the map's document, its elements the stand-in
 * elements.
 */
class DitaAuthorMenu {
  /**
   * The mode's window.
   */
  private final DitaHost host;
  /**
   * The DITA support of the author page.
   */
  private final DitaMapAuthorEditor editor;
  /**
   * The content completion of the author page: the elements a map may hold.
   */
  private final ContentCompletionHandler completion = new ContentCompletionHandler() {
    @Override
    public List<String> getProposals(int offset) {
      return Arrays.asList("topicref", "mapref", "keydef", "topicgroup", "topichead");
    }
  };
  /**
   * Prints the references the dialogs insert.
   */
  private final ReferenceInsertListener insertListener;
  /**
   * The document of the author page, read from the map on first use.
   */
  private Document document;
  /**
   * The proposal, links and filter last chosen, shown first the next time.
   */
  private CompletionProposalInfo proposal;
  /**
   * The links last chosen.
   */
  private LinkEnumerationInfo links;
  /**
   * The filter last chosen.
   */
  private FilterOptions filter;

  /**
   * Constructor.
   *
   * @param host The mode's window.
   */
  private DitaAuthorMenu(final DitaHost host) {
    this.host = host;
    editor = host.keysContext;
    insertListener = new ReferenceInsertListener() {
      @Override
      public void insertReference(String attribute, String reference) {
        host.print("Inserted " + attribute + "=\"" + reference + "\"");
      }
    };
  }

  /**
   * @param host The mode's window.
   * @return The DITA menu.
   */
  static MenuManager create(DitaHost host) {
    return new DitaAuthorMenu(host).createMenu();
  }

  /**
   * @return The menu.
   */
  private MenuManager createMenu() {
    MenuManager menu = new MenuManager("DITA", "dita");
    add(menu, "Insert a content reference...", new Command() {
      @Override
      public void run() throws Exception {
        editor.showReferenceDialog(ReferenceType.CONTENT_REFERENCE, host.shell, true, null, null, false,
            insertListener);
      }
    });
    add(menu, "Insert a web or topic reference...", new Command() {
      @Override
      public void run() throws Exception {
        editor.showReferenceDialog(ReferenceType.TOPIC_REFERENCE, host.shell, false, null, null, false,
            insertListener);
      }
    });
    add(menu, "Choose a completion proposal...", new Command() {
      @Override
      public void run() throws Exception {
        proposal = editor.chooseCompletionProposal(completion, null, 0, host.shell, proposal);
        host.print("Proposal: " + (proposal != null ? proposal.getProposal() : "none"));
      }
    });
    add(menu, "Choose a link enumeration...", new Command() {
      @Override
      public void run() throws Exception {
        links = editor.chooseLinkEnumeration(completion, null, 0, host.shell, links);
        host.print("Links: " + (links != null ? links.getLinks() : "none"));
      }
    });
    add(menu, "Filter options...", new Command() {
      @Override
      public void run() throws Exception {
        filter = editor.chooseFilterOptions(filter != null ? filter.getSearchText() : "", true, host.shell);
        host.print("Filter: " + (filter != null ? "\"" + filter.getSearchText() + "\"" : "none"));
      }
    });
    add(menu, "Search references...", new Command() {
      @Override
      public void run() throws Exception {
        LinkOptions options = new LinkOptions();
        editor.showReferenceSearchDialog(mapURL(), completion, null, 0, host.shell, options, "Search references",
            new ReferenceSearchTab() {
              @Override
              public List<URL> getURLs() {
                return Arrays.asList(url("https://www.oasis-open.org/committees/dita/"),
                  url("https://example.com/dita/"));
              }
            },
            "", true);
        host.print("Search target: " + (options.getTarget() != null ? options.getTarget() : "none"));
      }
    });
    add(menu, "Insert a link...", new Command() {
      @Override
      public void run() throws Exception {
        editor.insertLinkOrChunk(completion, null, 0, host.shell, true, false, insertListener);
      }
    });
    add(menu, "Insert a chunk...", new Command() {
      @Override
      public void run() throws Exception {
        editor.insertLinkOrChunk(completion, null, 0, host.shell, false, false, insertListener);
      }
    });
    add(menu, "Choose elements...", new Command() {
      @Override
      public void run() throws Exception {
        // The stand-in elements: those of the map's first topic.
        Element first = (Element) document().getElementsByTagName("topicref").item(0);
        NodeList topicElements = DitaMapSupport.readMap(new URL(mapURL(), first.getAttribute("href")))
            .getElementsByTagName("*");
        List<AuthorElement> elements = new ArrayList<AuthorElement>();
        for (int i = 0; i < topicElements.getLength(); i++) {
          elements.add(new AuthorDomNode(topicElements.item(i)));
        }
        ElementsChoice choice = editor.chooseElements(elements, true, host.shell);
        StringBuilder text = new StringBuilder("Elements:");
        for (AuthorElement element : choice != null ? choice.getElements() : new ArrayList<AuthorElement>()) {
          text.append(" ").append(element.getName())
              .append(element.getAttribute("id") != null ? "#" + element.getAttribute("id") : "");
        }
        host.print(choice != null ? text.toString() : "Elements: none");
      }
    });
    add(menu, "Choose keys...", new Command() {
      @Override
      public void run() throws Exception {
        KeysChoice choice = editor.chooseKeys(mapURL(), host.shell);
        host.print("Keys: " + (choice != null ? choice.getKeys() : "none"));
      }
    });
    add(menu, "Copy the first topic reference", new Command() {
      @Override
      public void run() throws Exception {
        AuthorDomNode first = new AuthorDomNode(document().getElementsByTagName("topicref").item(0));
        AuthorClipboardObject copy = editor.createClipboardObject(
            new AuthorAccessImpl(new AuthorEditorComponent(new AuthorDomNode(document()), first, 0)));
        ClipboardSupport.setContents(copy);
        host.print("Copied: " + (copy != null ? copy.getFragment() : "nothing"));
      }
    });
    add(menu, "Paste into the map element", new Command() {
      @Override
      public void run() throws Exception {
        // No node is selected: the paste goes in the node at the caret, offset 1, inside the map element.
        editor.pasteIntoSelectedNode(
            new AuthorAccessImpl(new AuthorEditorComponent(new AuthorDomNode(document()), null, 1)));
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document()), new StreamResult(xml));
        host.print("The author page's map:\n" + xml);
      }
    });
    add(menu, "Choose a resource...", new Command() {
      @Override
      public void run() throws Exception {
        host.print("Resource: " + editor.chooseResourceURL(null));
      }
    });
    add(menu, "Key not found...", new Command() {
      @Override
      public void run() throws Exception {
        InputDialog dialog = new InputDialog(host.shell, "Key not found", "Key:", "", null);
        if (dialog.open() == Window.OK) {
          AuthorEditorComponent page = new AuthorEditorComponent(new AuthorDomNode(document()), null, 0);
          editor.handleKeyNotFound(new AuthorAccessImpl(page), dialog.getValue().trim());
          host.print("References refreshed " + page.getReferencesRefreshCount() + " time(s)");
        }
      }
    });
    return menu;
  }

  /**
   * @param menu The menu.
   * @param text The text of the command.
   * @param command What the command does; a failure is printed.
   */
  private void add(MenuManager menu, String text, final Command command) {
    menu.add(new Action(text) {
      @Override
      public void run() {
        try {
          command.run();
        } catch (Exception e) {
          host.print("Failed: " + e);
        }
      }
    });
  }

  /**
   * @return The map open in the DITA Maps Manager, null when none is.
   */
  private URL mapURL() {
    DitaMapEditorPage page = host.managerPage();
    return page != null ? page.getEditorLocation() : null;
  }

  /**
   * @return The document of the author page: the map open in the manager, read on first use.
   * @throws Exception When the map cannot be read.
   */
  private Document document() throws Exception {
    if (document == null) {
      document = DitaMapSupport.readMap(mapURL());
    }
    return document;
  }

  /**
   * @param spec A URL.
   * @return The URL.
   */
  private static URL url(String spec) {
    try {
      return new URL(spec);
    } catch (java.net.MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * A command of the menu.
   */
  private interface Command {
    /**
     * Runs the command.
     *
     * @throws Exception When it fails.
     */
    void run() throws Exception;
  }
}
