/*
 * Holds the parse state of one element: its descriptor, an attribute set, a parent link and a
 * flag. When the constructor flag is true, the descriptor's attributes are copied into a new set
 * that stores five strings per attribute (URI, local name, qualified name, type, value); otherwise
 * the set starts empty. matchesMask tests whether this element's mask shares any bit with the
 * other element's flags.
 */
package unnamed;

public final class ElementState {
    public final ElementDescriptor element;
    public final SaxAttributes attributes;
    public ElementState parent;
    public boolean flag;

    public ElementState(ElementDescriptor descriptor, boolean flag) {
        this.element = descriptor;
        if (flag) {
            // Copy the descriptor's attributes into a fresh attribute set
            final SaxAttributes otherAtts = descriptor.attributes;
            SaxAttributes attrs = new SaxAttributes(0);
            if (attrs.data != null) {
                for(int i = 0; i < attrs.length * 5; ++i) {
                    attrs.data[i] = null;
                }
            }

            attrs.length = 0;
            int sz = otherAtts.getLength();
            attrs.length = sz;
            if (sz > 0) {
                // Attribute i occupies slots i*5 through i*5+4, so attribute 2 uses indices 10 to
                // 14.
                attrs.data = new String[sz * 5];
                for(int i = 0; i < attrs.length; ++i) {
                    attrs.data[i * 5] = otherAtts.getURI(i);
                    attrs.data[i * 5 + 1] = otherAtts.getLocalName(i);
                    attrs.data[i * 5 + 2] = otherAtts.getQName(i);
                    attrs.data[i * 5 + 3] = otherAtts.getType(i);
                    attrs.data[i * 5 + 4] = otherAtts.getValue(i);
                }
            }
            this.attributes = attrs;
        } else {
            this.attributes = new SaxAttributes();
        }
        this.parent = null;
        // The stored flag starts false whatever the argument, which only chooses whether
        // attributes are copied.
        this.flag = false;
    }

    public final boolean matchesMask(ElementState elementState) {
        // Example: mask 0b0110 and flags 0b0100 share a bit, so the result is true.
        return (this.element.mask & elementState.element.flags) != 0;
    }
}
