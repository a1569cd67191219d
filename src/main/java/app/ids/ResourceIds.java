/*
 * Gathers fixed int arrays of attribute ids together with int constants that each name one
 * position in the array sharing their name prefix, so an entry is read as, for example,
 * toolbarAttrIds[toolbarAttrIdsIndex3]. The constants are interleaved rather than grouped by
 * array, and for several arrays only some positions have a constant. The class declares no methods
 * or instance state, and its static fields are set once when the class initializes. The same id
 * value can occur in several arrays at different positions, so an index constant is only
 * meaningful with its own array.
 */
package app.ids;

/**
 * Styleable attribute arrays and the indices of their entries.
 */
public final class ResourceIds {
    /**
     * Selects toolbarAttrIds[3], which is 2130969151. The same value sits at attrIds[13], so the
     * two arrays cannot share index constants. Toolbar constants exist for 0, 2, 3, 4 and 5 but
     * not for 1.
     */
    public static final int toolbarAttrIdsIndex3 = 3;
    /**
     * Picks dividerAttrIds[1], which is 16842926. Divider constants exist only for 0, 1, 86 and
     * the run 116 to 126, so most of the 127 entries have no named index.
     */
    public static final int dividerAttrIdsIndex1 = 1;
    /**
     * scrollViewAttrIds has 23 entries, and the constants 0 to 22 name every one of them. Index 6
     * selects 16843231.
     */
    public static final int scrollViewAttrIdsIndex6 = 6;
    /**
     * preferenceAttrIds has 30 entries, at positions 0 to 29, and every position except 1 has a
     * constant. Index 24 selects 2130969878.
     */
    public static final int preferenceAttrIdsIndex24 = 24;
    public static final int toolbarAttrIdsIndex4 = 4;
    /**
     * Selects dividerAttrIds[86], which is 2130969519; it is the only named divider position
     * between 1 and 116.
     */
    public static final int dividerAttrIdsIndex86 = 86;
    public static final int scrollViewAttrIdsIndex7 = 7;
    /**
     * searchViewAttrIds has 14 entries, and the constants 0 to 13 cover all of them. Index 0
     * selects 16843044.
     */
    public static final int searchViewAttrIdsIndex0 = 0;
    public static final int preferenceAttrIdsIndex25 = 25;
    public static final int toolbarAttrIdsIndex5 = 5;
    /**
     * Starts the contiguous run 116 to 126 at the tail of dividerAttrIds, where entry 116 is
     * 2130969931. Position 126 is the last valid one because the array has 127 entries, so a
     * constant above 126 would throw ArrayIndexOutOfBoundsException when used.
     */
    public static final int dividerAttrIdsIndex116 = 116;
    public static final int scrollViewAttrIdsIndex8 = 8;
    public static final int searchViewAttrIdsIndex1 = 1;
    public static final int preferenceAttrIdsIndex26 = 26;
    public static final int dividerAttrIdsIndex117 = 117;
    public static final int scrollViewAttrIdsIndex9 = 9;
    public static final int searchViewAttrIdsIndex2 = 2;
    public static final int preferenceAttrIdsIndex27 = 27;
    /**
     * Both positions of the two-entry spinnerAttrIds are named: position 0 is 2130969050 and
     * position 1 is 2130969198.
     */
    public static final int spinnerAttrIdsIndex0 = 0;
    public static final int dividerAttrIdsIndex118 = 118;
    public static final int scrollViewAttrIdsIndex10 = 10;
    public static final int searchViewAttrIdsIndex3 = 3;
    public static final int preferenceAttrIdsIndex28 = 28;
    public static final int spinnerAttrIdsIndex1 = 1;
    public static final int dividerAttrIdsIndex119 = 119;
    public static final int scrollViewAttrIdsIndex11 = 11;
    public static final int searchViewAttrIdsIndex4 = 4;
    public static final int preferenceAttrIdsIndex29 = 29;
    public static final int dividerAttrIdsIndex120 = 120;
    public static final int scrollViewAttrIdsIndex12 = 12;
    public static final int searchViewAttrIdsIndex5 = 5;
    /**
     * windowAttrIds has 8 entries, named by the constants 0 to 7. windowAttrIds2 is a separate
     * 5-entry array with constants only for 0 and 4. For that reason windowAttrIds2Index4 must not
     * be used on windowAttrIds, where position 4 holds 2130969382 rather than 2130969852.
     */
    public static final int windowAttrIdsIndex0 = 0;
    public static final int dividerAttrIdsIndex121 = 121;
    public static final int scrollViewAttrIdsIndex13 = 13;
    public static final int searchViewAttrIdsIndex6 = 6;
    public static final int windowAttrIds2Index0 = 0;
    public static final int windowAttrIdsIndex1 = 1;
    public static final int dividerAttrIdsIndex122 = 122;
    public static final int scrollViewAttrIdsIndex14 = 14;
    public static final int searchViewAttrIdsIndex7 = 7;
    public static final int windowAttrIds2Index4 = 4;
    public static final int windowAttrIdsIndex2 = 2;
    public static final int dividerAttrIdsIndex123 = 123;
    public static final int scrollViewAttrIdsIndex15 = 15;
    public static final int searchViewAttrIdsIndex8 = 8;
    public static final int windowAttrIdsIndex3 = 3;
    public static final int dividerAttrIdsIndex124 = 124;
    public static final int scrollViewAttrIdsIndex16 = 16;
    public static final int searchViewAttrIdsIndex9 = 9;
    /**
     * sliderAttrIds2 and sliderAttrIds3 each have three entries, and every position is named.
     * Their contents differ: for example, position 0 is 16842964 in the first array and 16842960
     * in the second.
     */
    public static final int sliderAttrIds2Index0 = 0;
    public static final int windowAttrIdsIndex4 = 4;
    public static final int dividerAttrIdsIndex125 = 125;
    public static final int scrollViewAttrIdsIndex17 = 17;
    public static final int searchViewAttrIdsIndex10 = 10;
    public static final int sliderAttrIds2Index1 = 1;
    public static final int windowAttrIdsIndex5 = 5;
    /**
     * Last divider position: dividerAttrIds[126] is 2130969965.
     */
    public static final int dividerAttrIdsIndex126 = 126;
    public static final int scrollViewAttrIdsIndex18 = 18;
    public static final int searchViewAttrIdsIndex11 = 11;
    public static final int sliderAttrIds2Index2 = 2;
    public static final int windowAttrIdsIndex6 = 6;
    public static final int scrollViewAttrIdsIndex19 = 19;
    public static final int searchViewAttrIdsIndex12 = 12;
    public static final int windowAttrIdsIndex7 = 7;
    /**
     * badgeAttrIds holds a single id, so 0 is its only valid index.
     */
    public static final int badgeAttrIdsIndex0 = 0;
    public static final int scrollViewAttrIdsIndex20 = 20;
    public static final int searchViewAttrIdsIndex13 = 13;
    public static final int sliderAttrIds3Index0 = 0;
    public static final int scrollViewAttrIdsIndex21 = 21;
    public static final int sliderAttrIds3Index1 = 1;
    /**
     * menuAttrIds has four entries but constants only for 1, 2 and 3, so position 0, which holds
     * 16843033, has no named index.
     */
    public static final int menuAttrIdsIndex1 = 1;
    public static final int progressAttrIdsIndex0 = 0;
    public static final int scrollViewAttrIdsIndex22 = 22;
    public static final int textInputAttrIdsIndex0 = 0;
    public static final int sliderAttrIds3Index2 = 2;
    public static final int menuAttrIdsIndex2 = 2;
    public static final int progressAttrIdsIndex1 = 1;
    public static final int textInputAttrIdsIndex1 = 1;
    public static final int menuAttrIdsIndex3 = 3;
    public static final int progressAttrIdsIndex2 = 2;
    /**
     * Of the nine ratingBarAttrIds positions, only 1, 5, 7 and 8 have constants. Index 1 selects
     * 16843052, and index 8 selects the last entry, 2130969747.
     */
    public static final int ratingBarAttrIdsIndex1 = 1;
    public static final int textInputAttrIdsIndex2 = 2;
    public static final int progressAttrIdsIndex3 = 3;
    public static final int ratingBarAttrIdsIndex5 = 5;
    public static final int textInputAttrIdsIndex3 = 3;
    public static final int buttonAttrIdsIndex0 = 0;
    public static final int ratingBarAttrIdsIndex7 = 7;
    public static final int textInputAttrIdsIndex4 = 4;
    public static final int buttonAttrIdsIndex1 = 1;
    public static final int seekBarAttrIdsIndex0 = 0;
    public static final int ratingBarAttrIdsIndex8 = 8;
    public static final int textInputAttrIdsIndex5 = 5;
    public static final int buttonAttrIdsIndex2 = 2;
    public static final int seekBarAttrIdsIndex1 = 1;
    /**
     * textInputAttrIds has 16 entries, with constants for 0 to 5 and for 10 to 15; positions 6 to
     * 9 have none.
     */
    public static final int textInputAttrIdsIndex10 = 10;
    public static final int buttonAttrIdsIndex3 = 3;
    public static final int seekBarAttrIdsIndex2 = 2;
    /**
     * snackbarAttrIds has three entries, and only positions 0 and 2 are named; index 2 selects
     * 2130969509.
     */
    public static final int snackbarAttrIdsIndex0 = 0;
    public static final int textInputAttrIdsIndex11 = 11;
    public static final int seekBarAttrIdsIndex3 = 3;
    public static final int snackbarAttrIdsIndex2 = 2;
    /**
     * Positions 12 to 15 of textInputAttrIds hold the same four ids as positions 16, 17, 20 and 21
     * of viewAttrIds. Each array therefore needs its own index constants.
     */
    public static final int textInputAttrIdsIndex12 = 12;
    /**
     * textAppearanceAttrIds has seven entries, all of them named. Position 0 holds 16842804, which
     * is also viewAttrIds[0].
     */
    public static final int textAppearanceAttrIdsIndex0 = 0;
    public static final int textInputAttrIdsIndex13 = 13;
    public static final int textAppearanceAttrIdsIndex1 = 1;
    /**
     * switchAttrIds has nine entries, named by the constants 0 to 8. Its first value, 16842927, is
     * also preferenceAttrIds[0].
     */
    public static final int switchAttrIdsIndex0 = 0;
    public static final int chipAttrIdsIndex0 = 0;
    public static final int textInputAttrIdsIndex14 = 14;
    /**
     * attrIds has 29 entries. Its constants cover positions 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22
     * and 25 to 28.
     */
    public static final int attrIdsIndex0 = 0;
    public static final int textAppearanceAttrIdsIndex2 = 2;
    public static final int switchAttrIdsIndex1 = 1;
    public static final int chipAttrIdsIndex1 = 1;
    public static final int textInputAttrIdsIndex15 = 15;
    public static final int attrIdsIndex1 = 1;
    public static final int textAppearanceAttrIdsIndex3 = 3;
    public static final int switchAttrIdsIndex2 = 2;
    public static final int attrIdsIndex2 = 2;
    public static final int textAppearanceAttrIdsIndex4 = 4;
    public static final int switchAttrIdsIndex3 = 3;
    /**
     * radioGroupAttrIds has 17 entries, and the constants 0 to 16 name every one.
     */
    public static final int radioGroupAttrIdsIndex0 = 0;
    public static final int preferenceAttrIdsIndex0 = 0;
    public static final int attrIdsIndex3 = 3;
    public static final int textAppearanceAttrIdsIndex5 = 5;
    public static final int switchAttrIdsIndex4 = 4;
    public static final int radioGroupAttrIdsIndex1 = 1;
    public static final int preferenceAttrIdsIndex2 = 2;
    public static final int attrIdsIndex7 = 7;
    public static final int textAppearanceAttrIdsIndex6 = 6;
    public static final int switchAttrIdsIndex5 = 5;
    public static final int radioGroupAttrIdsIndex2 = 2;
    public static final int preferenceAttrIdsIndex3 = 3;
    public static final int attrIdsIndex9 = 9;
    public static final int switchAttrIdsIndex6 = 6;
    public static final int radioGroupAttrIdsIndex3 = 3;
    public static final int preferenceAttrIdsIndex4 = 4;
    public static final int attrIdsIndex10 = 10;
    /**
     * viewAttrIds has 22 entries, with constants for positions 1 to 15, 18 and 19. Position 0 and
     * positions 16, 17, 20 and 21 have none.
     */
    public static final int viewAttrIdsIndex1 = 1;
    public static final int switchAttrIdsIndex7 = 7;
    public static final int radioGroupAttrIdsIndex4 = 4;
    public static final int preferenceAttrIdsIndex5 = 5;
    public static final int attrIdsIndex12 = 12;
    public static final int viewAttrIdsIndex2 = 2;
    public static final int switchAttrIdsIndex8 = 8;
    public static final int radioGroupAttrIdsIndex5 = 5;
    public static final int preferenceAttrIdsIndex6 = 6;
    public static final int attrIdsIndex13 = 13;
    public static final int viewAttrIdsIndex3 = 3;
    public static final int radioGroupAttrIdsIndex6 = 6;
    public static final int preferenceAttrIdsIndex7 = 7;
    public static final int attrIdsIndex14 = 14;
    public static final int viewAttrIdsIndex4 = 4;
    /**
     * gradientAttrIds has two entries, and both positions are named.
     */
    public static final int gradientAttrIdsIndex0 = 0;
    public static final int radioGroupAttrIdsIndex7 = 7;
    public static final int preferenceAttrIdsIndex8 = 8;
    public static final int attrIdsIndex15 = 15;
    public static final int viewAttrIdsIndex5 = 5;
    public static final int gradientAttrIdsIndex1 = 1;
    public static final int radioGroupAttrIdsIndex8 = 8;
    public static final int preferenceAttrIdsIndex9 = 9;
    public static final int attrIdsIndex17 = 17;
    public static final int viewAttrIdsIndex6 = 6;
    public static final int radioGroupAttrIdsIndex9 = 9;
    public static final int preferenceAttrIdsIndex10 = 10;
    public static final int attrIdsIndex20 = 20;
    public static final int viewAttrIdsIndex7 = 7;
    /**
     * All six compoundButtonAttrIds positions are named. Five of its ids also appear in
     * scrollViewAttrIds, but there they sit at positions 1, 2, 4, 5 and 6 rather than 0 to 4.
     */
    public static final int compoundButtonAttrIdsIndex0 = 0;
    public static final int radioGroupAttrIdsIndex10 = 10;
    public static final int preferenceAttrIdsIndex11 = 11;
    public static final int attrIdsIndex22 = 22;
    public static final int viewAttrIdsIndex8 = 8;
    public static final int compoundButtonAttrIdsIndex1 = 1;
    public static final int radioGroupAttrIdsIndex11 = 11;
    public static final int preferenceAttrIdsIndex12 = 12;
    public static final int attrIdsIndex25 = 25;
    public static final int viewAttrIdsIndex9 = 9;
    public static final int compoundButtonAttrIdsIndex2 = 2;
    public static final int radioGroupAttrIdsIndex12 = 12;
    public static final int preferenceAttrIdsIndex13 = 13;
    public static final int attrIdsIndex26 = 26;
    public static final int viewAttrIdsIndex10 = 10;
    public static final int compoundButtonAttrIdsIndex3 = 3;
    public static final int radioGroupAttrIdsIndex13 = 13;
    public static final int preferenceAttrIdsIndex14 = 14;
    public static final int attrIdsIndex27 = 27;
    public static final int viewAttrIdsIndex11 = 11;
    public static final int compoundButtonAttrIdsIndex4 = 4;
    public static final int radioGroupAttrIdsIndex14 = 14;
    public static final int preferenceAttrIdsIndex15 = 15;
    /**
     * Last position of attrIds, selecting 2130969884; the same value is toolbarAttrIds[5].
     */
    public static final int attrIdsIndex28 = 28;
    public static final int viewAttrIdsIndex12 = 12;
    public static final int compoundButtonAttrIdsIndex5 = 5;
    public static final int radioGroupAttrIdsIndex15 = 15;
    public static final int preferenceAttrIdsIndex16 = 16;
    public static final int viewAttrIdsIndex13 = 13;
    public static final int radioGroupAttrIdsIndex16 = 16;
    public static final int preferenceAttrIdsIndex17 = 17;
    /**
     * androidThemeIds and androidColorIds each hold one id, so index 0 is the only position in
     * either array.
     */
    public static final int androidThemeIdsIndex0 = 0;
    public static final int viewAttrIdsIndex14 = 14;
    public static final int scrollViewAttrIdsIndex0 = 0;
    public static final int preferenceAttrIdsIndex18 = 18;
    public static final int viewAttrIdsIndex15 = 15;
    public static final int scrollViewAttrIdsIndex1 = 1;
    /**
     * toggleAttrIds has five entries, all of them named. Its last value, 2130969553, equals
     * attrIds[22] and preferenceAttrIds[17].
     */
    public static final int toggleAttrIdsIndex0 = 0;
    public static final int preferenceAttrIdsIndex19 = 19;
    public static final int androidColorIdsIndex0 = 0;
    public static final int viewAttrIdsIndex18 = 18;
    public static final int scrollViewAttrIdsIndex2 = 2;
    public static final int toggleAttrIdsIndex1 = 1;
    public static final int preferenceAttrIdsIndex20 = 20;
    public static final int viewAttrIdsIndex19 = 19;
    public static final int scrollViewAttrIdsIndex3 = 3;
    public static final int toggleAttrIdsIndex2 = 2;
    public static final int preferenceAttrIdsIndex21 = 21;
    public static final int toolbarAttrIdsIndex0 = 0;
    public static final int scrollViewAttrIdsIndex4 = 4;
    public static final int toggleAttrIdsIndex3 = 3;
    public static final int preferenceAttrIdsIndex22 = 22;
    public static final int toolbarAttrIdsIndex2 = 2;
    public static final int dividerAttrIdsIndex0 = 0;
    public static final int scrollViewAttrIdsIndex5 = 5;
    public static final int toggleAttrIdsIndex4 = 4;
    public static final int preferenceAttrIdsIndex23 = 23;
    /**
     * The index constants are compile-time int values, so declaring them before the arrays has no
     * effect on the order of static initialization.
     */
    public static final int[] attrIds = {2130968656, 2130968663, 2130968664, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868,
            2130968869, 2130968908, 2130968939, 2130968940, 2130969024, 2130969151, 2130969158, 2130969166,
            2130969167, 2130969170, 2130969190, 2130969253, 2130969392, 2130969489, 2130969553, 2130969571,
            2130969572, 2130969749, 2130969752, 2130969874, 2130969884};
    public static final int[] androidThemeIds = {16842931};
    public static final int[] androidColorIds = {16843071};
    public static final int[] toolbarAttrIds = {2130968656, 2130968663, 2130968822, 2130969151, 2130969752, 2130969884};
    public static final int[] spinnerAttrIds = {2130969050, 2130969198};
    public static final int[] windowAttrIds = {16842994, 2130968717, 2130968718, 2130969381, 2130969382, 2130969483, 2130969659, 2130969671};
    public static final int[] menuAttrIds = {16843033, 2130969691, 2130969872, 2130969873};
    public static final int[] buttonAttrIds = {16843074, 2130969866, 2130969867, 2130969868};
    public static final int[] textAppearanceAttrIds = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] viewAttrIds = {16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968952, 2130968953,
            2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130968960, 2130969027, 2130969074,
            2130969096, 2130969105, 2130969288, 2130969374, 2130969804, 2130969840};
    /**
     * Holds 127 ids, but the constants above reach only its first two positions, position 86 and
     * its last eleven positions.
     */
    public static final int[] dividerAttrIds = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968615, 2130968623, 2130968624, 2130968625, 2130968626, 2130968648,
            2130968692, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968720, 2130968721,
            2130968763, 2130968773, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835,
            2130968836, 2130968843, 2130968844, 2130968851, 2130968879, 2130968929, 2130968934, 2130968935,
            2130968941, 2130968943, 2130968967, 2130968968, 2130968994, 2130968995, 2130968997, 2130969166,
            2130969184, 2130969377, 2130969378, 2130969379, 2130969380, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969519, 2130969520,
            2130969521, 2130969552, 2130969554, 2130969591, 2130969594, 2130969595, 2130969596, 2130969632,
            2130969636, 2130969638, 2130969639, 2130969682, 2130969683, 2130969765, 2130969815, 2130969817,
            2130969818, 2130969819, 2130969821, 2130969822, 2130969823, 2130969824, 2130969832, 2130969833,
            2130969886, 2130969887, 2130969888, 2130969889, 2130969931, 2130969956, 2130969957, 2130969958,
            2130969959, 2130969960, 2130969961, 2130969962, 2130969963, 2130969964, 2130969965};
    public static final int[] badgeAttrIds = {2130968631};
    public static final int[] progressAttrIds = {16843016, 2130968760, 2130968761, 2130968762};
    public static final int[] seekBarAttrIds = {16843015, 2130968715, 2130968722, 2130968723};
    public static final int[] switchAttrIds = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968940, 2130968942, 2130969450, 2130969653};
    public static final int[] gradientAttrIds = {16843436, 16843437};
    public static final int[] compoundButtonAttrIds = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] scrollViewAttrIds = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968633, 2130968863,
            2130969177, 2130969178, 2130969497, 2130969651, 2130969891};
    public static final int[] ratingBarAttrIds = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969568, 2130969747};
    public static final int[] snackbarAttrIds = {16843126, 16843465, 2130969509};
    public static final int[] chipAttrIds = {2130969511, 2130969517};
    public static final int[] radioGroupAttrIds = {16842970, 16843039, 16843296, 16843364, 2130968815, 2130968854, 2130968920, 2130969145,
            2130969179, 2130969290, 2130969587, 2130969588, 2130969630, 2130969631, 2130969748, 2130969756,
            2130969937};
    public static final int[] toggleAttrIds = {16842930, 16843126, 16843131, 16843362, 2130969553};
    public static final int[] searchViewAttrIds = {16843044, 16843045, 16843074, 2130969658, 2130969684, 2130969761, 2130969762, 2130969766,
            2130969860, 2130969861, 2130969862, 2130969896, 2130969903, 2130969904};
    public static final int[] textInputAttrIds = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969096, 2130969105, 2130969804, 2130969840};
    public static final int[] preferenceAttrIds = {16842927, 16843072, 2130968716, 2130968823, 2130968824, 2130968864, 2130968865, 2130968866,
            2130968867, 2130968868, 2130968869, 2130969392, 2130969393, 2130969443, 2130969451, 2130969486,
            2130969487, 2130969553, 2130969749, 2130969750, 2130969751, 2130969874, 2130969876, 2130969877,
            2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883};
    public static final int[] windowAttrIds2 = {16842752, 16842970, 2130969513, 2130969516, 2130969852};
    public static final int[] sliderAttrIds2 = {16842964, 2130968665, 2130968666};
    public static final int[] sliderAttrIds3 = {16842960, 16842994, 16842995};
}
