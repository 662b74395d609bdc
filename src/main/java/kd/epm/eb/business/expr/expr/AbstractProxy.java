package kd.epm.eb.business.expr.expr;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Base of the proxies that turn a piece of formula text into a node.
 */
public abstract class AbstractProxy {

    protected static final Log logger = LogFactory.getLog(AbstractProxy.class);
}
