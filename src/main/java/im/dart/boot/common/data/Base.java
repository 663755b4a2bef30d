/*
 * Serializable root for entity classes, with serial version fixed at 1.
 */
package im.dart.boot.common.data;

import java.io.Serializable;

/**
 * 实体基础类
 */
public abstract class Base implements Serializable {

    private static final long serialVersionUID = 1L;

}
