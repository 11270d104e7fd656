/*
 * Converts a MarkLogic XCC value into the evaluator's value model when constructed. The kind
 * reported by ValueType decides what is stored: a string for several kinds, an array of wrappers
 * for a sequence, or a W3C DOM node for a node. Kinds not listed are left without a value.
 * Sequences recurse, so each item is wrapped the same way.
 */
package ro.dalvetec.db.nxd.marklogic;

import com.marklogic.xcc.types.XdmItem;
import com.marklogic.xcc.types.XdmNode;
import com.marklogic.xcc.types.XdmSequence;
import com.marklogic.xcc.types.XdmValue;

import org.apache.log4j.Logger;

import ro.dalvetec.eval.value.ValueBase;
import ro.dalvetec.eval.value.ValueError;

/**
 * Wrapper for the MarkLogic XDMValue wrapper. 
 */
public class XdmValueWrapper extends ValueBase {
    private final static Logger logger = Logger.getLogger(XdmValueWrapper.class.getName());

    public XdmValueWrapper(XdmValue value) {
        try {
            valueType = new ValueType(value);

            switch (valueType.getType()) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                    setValue(value.asString());
                    break;
                case 3:
                    // If the value is not an XdmSequence, the wrapper is left with no value.
                    if (value instanceof XdmSequence) {
                        XdmSequence seq = (XdmSequence) value;
                        XdmItem[] xdmItems = seq.toArray();
                        XdmValueWrapper[] wrappers = new XdmValueWrapper[xdmItems.length];
                        for (int i = 0; i < xdmItems.length; i++) {
                            XdmItem xdmItem = xdmItems[i];
                            wrappers[i] = new XdmValueWrapper(xdmItem);
                        }
                        setValue(wrappers);
                    }
                    break;
                case 4:
                    if (value instanceof XdmNode) {
                        XdmNode node = (XdmNode) value;
                        setValue(node.asW3cNode());
                    } else {
                        logger.warn("Unknown MarkLogic object: " + value);
                    }
                    break;
                default:
                    break;
            }
        } catch(Throwable e) {//Catch NoClassDefFoundError too.
            if(logger.isDebugEnabled()) {
                logger.debug("Failed to set type. Set the type to STRING for variable " + value.asString());
            }
            // Fall back to a string value.
            setError(new ValueError(2));
            setValue(value.asString());
        }
    }
}
