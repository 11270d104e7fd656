/*
 * Turns quick fixes attached to static and validation error markers into quick assist proposals
 * for the text editor. canFix tells whether one marker annotation carries a non-empty quick fix
 * list. computeQuickAssistProposals collects the marker annotations that cover the caret, merges
 * equivalent positioned infos and wraps every fix in a QuickFixProposal. Each proposal calls back
 * into getImage for its icon. Both paths do nothing unless the
 * "editor.quick.assist.notification.icon" option is on. Icons are created lazily, one per type,
 * held in imageCache and released by disposeImages.
 */
package com.valtevik.editor.editors.xml.quickfix;

import com.valtevik.editor.editors.assist.QuickAssistProcessorBase;
import com.valtevik.editor.util.MarkerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validation.SourceReference;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFix;
import ro.dalvetec.quickfix.QuickFixType;
import ro.dalvetec.util.Equaler;

/**
 * Quick assist processor for quick assist notifications.
 */
public class QuickFixProcessor extends QuickAssistProcessorBase implements QuickFixIconProvider { // NOSONAR 
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(QuickFixProcessor.class.getName());
  /**
   * Image container
   */
  private final Map<QuickFixType, Image> imageCache = new HashMap<QuickFixType, Image>();

  @Override
  public String getErrorMessage() {
    // Null signals that there is no error message to report.
    return null;
  }

  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.assist.QuickAssistProcessorBase#canFix(org.eclipse.jface.text.source.Annotation)
   */
  @SuppressWarnings("restriction")
  @Override
  public boolean canFix(Annotation annotation) {
    // Stays false if the option is off, the annotation is not a marker annotation, the marker is
    // gone, its type is neither error type, no XML positioned info is found, or the fix list is
    // null or empty.
    boolean canFix = false;

    try {
      if (Options.getInstance().getBooleanProperty("editor.quick.assist.notification.icon") && annotation instanceof MarkerAnnotation) {
        IMarker marker = ((MarkerAnnotation) annotation).getMarker();
        // exists() is checked first because reading the type of a deleted marker throws
        // CoreException.
        if (marker != null && marker.exists()) {
          String type = marker.getType();
          if (logger.isDebugEnabled()) {
            logger.debug("Type : " + type);
          }

          if (MarkerUtil.getStaticErrorMarkerType().equals(type) || MarkerUtil.getValidationErrorMarkerType().equals(type)) {
            DocumentPositionedInfo dpi = MarkerUtil.getDocumentPositionedInfo(marker);
            if (dpi instanceof XmlDocumentPositionedInfo) {
              List<QuickFix> quickFixes = ((XmlDocumentPositionedInfo) dpi).getQuickFixes();
              if (logger.isDebugEnabled()) {
                logger.debug("quickFixes? " + quickFixes);
              }
              // A null fix list is treated the same as an empty one.
              if (quickFixes != null) {
                canFix = !quickFixes.isEmpty();
              }
            } else {
              if (logger.isDebugEnabled()) {
                logger.debug("Cannot find the DPI for the marker: " + marker);
              }
            }
          }
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("Marker is null or it does not exist " + marker);
          }
        }
      }
    } catch (CoreException e) {
      // Just log the error
      logger.error(e, e);
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Can fix for " + annotation + "?, canFix: " + canFix);
    }
    return canFix;
  }

  /**
   * Always returns false.
   * 
   * @see QuickAssistProcessorBase#canAssist(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
   */
  @Override
  public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
    return false;
  }

  /**
   * Retrieves the quick fixes for the given context from the error messages.
   *
   * @param context The context of the correction assistant containing the
   *          caret position at the moment it was opened, never
   *          <code>null</code>.
   * @return The quick fixes.
   */
  @SuppressWarnings("restriction")
  private List<QuickFix> getQuickFixes(IQuickAssistInvocationContext context) {
    if (logger.isDebugEnabled()) {
      logger.debug("getQuickFixes " + context.getOffset() + " ?");
    }
    // Stays null when there is no annotation model or iterator, or when no collected info has a
    // non-null fix list; computeQuickAssistProposals treats null as no proposals.
    List<QuickFix> quickFixes = null;

    IAnnotationModel annotationModel = context.getSourceViewer().getAnnotationModel();
    if (annotationModel != null) {
      Iterator<Annotation> annotations = annotationModel.getAnnotationIterator();
      if (annotations != null) {
        List<XmlDocumentPositionedInfo> infoList = new ArrayList<XmlDocumentPositionedInfo>();

        while (annotations.hasNext()) {
          Object annotation = annotations.next();
          if (annotation instanceof MarkerAnnotation) {
            MarkerAnnotation markerAnnot = (MarkerAnnotation) annotation;
            IMarker marker = markerAnnot.getMarker();
            if (marker != null && marker.exists()) {
              try {
                boolean isStaticErr = MarkerUtil.getStaticErrorMarkerType().equals(marker.getType());
                boolean isValidErr = MarkerUtil.getValidationErrorMarkerType().equals(marker.getType());
                if (isStaticErr || isValidErr) {
                  Position pos = annotationModel.getPosition(markerAnnot);
                  // The range is half-open: an annotation at offset 10 with length 5 matches caret
                  // offsets 10 to 14 but not 15, and a zero-length annotation never matches.
                  if (pos.getOffset() <= context.getOffset() && context.getOffset() < pos.getOffset() + pos.getLength()) {
                    DocumentPositionedInfo dpi = MarkerUtil.getDocumentPositionedInfo(marker);
                    if (dpi instanceof XmlDocumentPositionedInfo) {
                      XmlDocumentPositionedInfo xmlDPI = (XmlDocumentPositionedInfo) dpi;
                      // We must not add 2 DPIs with the same text reference and error message or we will have duplicate quick fixes.
                      XmlDocumentPositionedInfo equivalentDPI = findEquivalent(infoList, xmlDPI);
                      // Suppose a static and a validation marker report the same message at the
                      // same text reference. If the validation one comes first, the static one
                      // replaces it. If the static one comes first, the later validation one is
                      // dropped. In both cases only the static info's fixes remain.
                      if (equivalentDPI != null) {
                        // Prefer the DPI of a static error.
                        if (isStaticErr) {
                          // Removing and then appending moves the preferred info to the end, so
                          // its fixes are listed after those of infos collected earlier.
                          infoList.remove(equivalentDPI);
                          infoList.add(xmlDPI);
                        }
                        // Otherwise use the existing one.
                      } else {
                        infoList.add(xmlDPI);
                      }
                    } else {
                      logger.warn("Cannot find the DPI for the marker: " + marker);
                    }
                  } else {
                    logger.debug("Annotation does not contains the offset: " + context.getOffset());
                  }
                }
              } catch (CoreException e) {
                // Just log the error
                logger.error(e, e);
              }
            } else {
              if (logger.isDebugEnabled()) {
                logger.debug("Marker is null or it does not exist " + marker);
              }
            }
          }
        }

        // Fixes are concatenated in list order; an info with an empty but non-null list still
        // makes the result non-null and empty.
        for (XmlDocumentPositionedInfo xmlDPI : infoList) {
          List<QuickFix> fixes = xmlDPI.getQuickFixes();
          if (fixes != null) {
            if (quickFixes == null) {
              quickFixes = new ArrayList<QuickFix>();
            }
            quickFixes.addAll(fixes);
          }
        }
      }
    }
    if(logger.isDebugEnabled()){
      logger.debug("Available quick fixes: " + quickFixes);
    }
    return quickFixes;
  }

  /**
   * Find in current list an equivalent DPI of the given one if existing.
   * 
   * <p>The equivalent DPI is the one with the same text reference and same error message.
   * 
   * @param parsed Current list.
   * @param dpi DPI with parsed error.
   * 
   * @return the equivalent DPI.
   */
  private XmlDocumentPositionedInfo findEquivalent(List<XmlDocumentPositionedInfo> parsed, XmlDocumentPositionedInfo dpi) {
    XmlDocumentPositionedInfo equivalentDPI = null;
    SourceReference sourceRef = dpi.getSourceReference();
    for (XmlDocumentPositionedInfo parsedDPI : parsed) {
      SourceReference parsedSource = parsedDPI.getSourceReference();
      // An info without a source reference, on either side, never matches, so it is always added
      // on its own.
      if (parsedSource != null && sourceRef != null) {
        // The first entry whose text reference and message both match is returned, with the
        // comparison left to Equaler.
        if (Equaler.verifyEquals(parsedSource.getTextReference(), sourceRef.getTextReference())
            && Equaler.verifyEquals(parsedDPI.getMessage(), dpi.getMessage())) {
          equivalentDPI = parsedDPI;
          break;
        }
      }
    }
    return equivalentDPI;
  }

  /**
   * Returns the computed corrections.
   * 
   * @param context The context of the correction assistant containing the caret
   *          position at the moment it was opened, never <code>null</code>.
   * @return The computed corrections.
   */
  @SuppressWarnings("restriction")
  @Override
  public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext context) {
    List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
    // With the option off this returns null rather than an empty array; with it on an array is
    // always returned, possibly empty.
    if (Options.getInstance().getBooleanProperty("editor.quick.assist.notification.icon")){
      List<QuickFix> quickFixes = getQuickFixes(context);
      if (quickFixes != null) {
        for (QuickFix df : quickFixes) {
          // Each proposal gets this processor as its icon provider, so its icons come from the
          // shared cache.
          result.add(new QuickFixProposal(df, this));
        }
      }
      return result.toArray(new ICompletionProposal[] {});
    }
    
    return null;
  }

  /**
   * Always returns null.
   */
  @Override
  public int[] computeAnnotationDeletionPositions(IQuickAssistInvocationContext context) {
    return null;
  }

  /**
   * Dispose the images.
   */
  public void disposeImages() {
    // Each cached image was created by getImage and is owned by this processor, so it must be
    // released here.
    for (Image img : imageCache.values()) {
      img.dispose();
    }
  }

  @Override
  public Image getImage(QuickFixType type) {
    // Null comes back for a null type or a type with no descriptor; such misses are not cached, so
    // the lookup repeats on every call.
    Image result = null;
    if (type != null) {
      result = imageCache.get(type);
      if (result == null) {
        ImageDescriptor descriptor = QuickFixImages.getDescriptor(type);
        if (descriptor != null) {
          // createImage allocates an SWT resource, so the cache keeps it to one image per type
          // until disposeImages.
          result = descriptor.createImage();
          imageCache.put(type, result);
        }
      }
    }
    return result;
  }
}
