/*
 * Exposes a Java Enumeration to COM clients as IEnumVARIANT. The static interfaceDesc lists Next,
 * Skip, Reset and Clone with their COM parameter types, and member binds each entry by reflection
 * to the public method of the same name and Java signature, so vtable calls can reach it. Next and
 * Skip both consume the one wrapped enumeration as they advance, while Reset and Clone always
 * fail.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Java enumeration as a COM IEnumVARIANT.
 */
public class EnumerationWrapper {

    /** IEnumVARIANT: Next, Skip, Reset and Clone, after IUnknown's three. */
    static final InterfaceDesc interfaceDesc = new InterfaceDesc(ComConstants.IID_IENUM_VARIANT,
            EnumerationWrapper.class, null, InterfaceDesc.TKIND_INTERFACE, new MemberDesc[] {
                member("Next", new Class[] {Integer.TYPE, Object[].class, int[].class}, new Param[] {
                    new Param("", Variant.VT_UI4, Param.IN, 0, null, null),
                    new Param("", Variant.VT_ARRAY | Variant.VT_VARIANT, Param.OUT, 0, null, null),
                    new Param("", Variant.VT_UI4, Param.OUT, 0, null, null),
                    new Param("", Param.VT_VOID, Param.OPTIONAL, 0, null, null)}),
                member("Skip", new Class[] {Integer.TYPE}, new Param[] {
                    new Param("", Variant.VT_UI4, Param.IN, 0, null, null),
                    new Param("", Param.VT_VOID, Param.OPTIONAL, 0, null, null)}),
                member("Reset", new Class[] {}, new Param[] {
                    new Param("", Param.VT_VOID, Param.OPTIONAL, 0, null, null)}),
                member("Clone", new Class[] {}, new Param[] {
                    new Param("", Variant.VT_UNKNOWN, Param.OUT | Param.RETVAL, 0, null, ComConstants.IID_IENUM_VARIANT)})
            });

    /**
     * Runs while the class initializes. A method whose name or parameter types no longer match
     * raises NoSuchMethodError there, which fails initialization of this class rather than a later
     * call.
     */
    private static MemberDesc member(String name, Class[] paramTypes, Param[] params) {
        MemberDesc m = new MemberDesc(name, paramTypes, params);
        try {
            m.method = EnumerationWrapper.class.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(name);
        }
        return m;
    }

    private Enumeration enumeration;

    public EnumerationWrapper(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    /**
     * Hands out up to celt elements; fewer at the end.
     */
    public void Next(int celt, Object[] rgVar, int[] pCeltFetched) {
        // Collects at most celt elements and stops early when the enumeration runs out; a celt of
        // zero or less fetches nothing. For example, celt 10 with 3 elements left yields a
        // 3-element array and sets pCeltFetched[0] to 3.
        Vector items = new Vector();
        while (items.size() < celt && enumeration.hasMoreElements()) {
            items.addElement(enumeration.nextElement());
        }
        // The whole batch goes back as one Object[] in slot 0, matching the VT_ARRAY | VT_VARIANT
        // out parameter, so both out arrays need at least one slot.
        rgVar[0] = items.toArray();
        pCeltFetched[0] = items.size();
    }

    public void Skip(int celt) {
        // Skips at most celt elements and stops silently at the end; the number actually skipped
        // is not reported.
        for (int i = 0; i < celt && enumeration.hasMoreElements(); i++) {
            enumeration.nextElement();
        }
    }

    /**
     * A Java enumeration can't start again (E_NOTIMPL).
     */
    public void Reset() throws AutomationException {
        throw new AutomationException(0x80004001L);
    }

    /**
     * A Java enumeration can't be copied (E_NOTIMPL).
     */
    public Object Clone() throws AutomationException {
        throw new AutomationException(0x80004001L);
    }
}
