/*
 * Holds a fixed table of integer constants: scalar int fields whose values all lie between 0 and
 * 62, and int arrays of much larger values. The class declares no methods, so code elsewhere reads
 * these static fields directly. The scalars are compile-time constants, which Java copies into
 * every class that reads them. The arrays are real objects, built once when this class is
 * initialized. Values repeat freely, both among the scalars and between arrays, so a number alone
 * cannot be traced back to one field name.
 */
package app.resources;

/**
 * 资源索引类
 *
 */
public final class ResourceIds {
	/**
	 * Each scalar here is a constant variable, so javac writes its value straight into the
	 * bytecode of any class that reads it. Editing a number in this file has no effect on those
	 * classes until they are recompiled as well. Reading only these scalars also does not trigger
	 * initialization of ResourceIds, so such reads do not cause the arrays further down to be
	 * built.
	 */
	public static final int resA = 6;
	public static final int resA0 = 8;
	/**
	 * Zero is a legal value and many names share it: resA2, resB1, resE, resQ and resb all hold 0.
	 * The same holds for other small numbers, for example resA3 and resA6 are both 1. Code that
	 * starts from a value and tries to find its name cannot tell these fields apart.
	 */
	public static final int resA2 = 0;
	public static final int resA3 = 1;
	public static final int resA4 = 13;
	public static final int resA5 = 14;
	public static final int resA6 = 1;
	public static final int resA7 = 37;
	public static final int resB = 7;
	public static final int resB0 = 9;
	public static final int resB1 = 0;
	public static final int resB2 = 1;
	public static final int resB3 = 2;
	public static final int resB4 = 14;
	public static final int resB5 = 15;
	public static final int resB6 = 2;
	/**
	 * Names ending in 7 step up by one per letter. resA7 = 37, resB7 = 38, and so on through resP7
	 * = 52, with no two of them equal. Together with the lowercase run below, the 7-suffixed names
	 * cover every number from 11 to 52 exactly once.
	 */
	public static final int resB7 = 38;
	public static final int resC = 8;
	public static final int resC0 = 10;
	public static final int resC1 = 1;
	public static final int resC2 = 2;
	public static final int resC3 = 3;
	public static final int resC4 = 15;
	public static final int resC5 = 16;
	public static final int resC6 = 3;
	public static final int resC7 = 39;
	public static final int resD0 = 11;
	public static final int resD1 = 2;
	public static final int resD3 = 4;
	public static final int resD4 = 16;
	public static final int resD5 = 17;
	public static final int resD6 = 4;
	public static final int resD7 = 40;
	/**
	 * Names with a bare letter after res climb by one per letter and then start again at 0. resE
	 * through resO run 0, 1, 2 up to 10 (resO = 10), resQ starts a new run at 0, and resb, resk
	 * and resn each restart it as well. Two names far apart in the file can therefore hold the
	 * same number.
	 */
	public static final int resE = 0;
	public static final int resE0 = 12;
	public static final int resE1 = 3;
	public static final int resE2 = 0;
	public static final int resE3 = 5;
	public static final int resE4 = 17;
	public static final int resE5 = 18;
	public static final int resE6 = 5;
	public static final int resE7 = 41;
	public static final int resF = 1;
	public static final int resF0 = 13;
	public static final int resF1 = 4;
	public static final int resF2 = 1;
	public static final int resF3 = 6;
	public static final int resF4 = 18;
	public static final int resF5 = 19;
	public static final int resF6 = 6;
	public static final int resF7 = 42;
	public static final int resG = 2;
	public static final int resG0 = 14;
	public static final int resG1 = 5;
	public static final int resG2 = 2;
	public static final int resG3 = 7;
	public static final int resG4 = 19;
	public static final int resG5 = 20;
	public static final int resG6 = 7;
	public static final int resG7 = 43;
	public static final int resH = 3;
	public static final int resH0 = 15;
	public static final int resH1 = 6;
	public static final int resH3 = 8;
	public static final int resH4 = 20;
	public static final int resH5 = 21;
	public static final int resH6 = 8;
	public static final int resH7 = 44;
	public static final int resI = 4;
	public static final int resI0 = 16;
	public static final int resI1 = 7;
	public static final int resI2 = 0;
	public static final int resI3 = 9;
	public static final int resI6 = 9;
	public static final int resI7 = 45;
	public static final int resJ = 5;
	public static final int resJ0 = 17;
	public static final int resJ1 = 8;
	public static final int resJ2 = 1;
	public static final int resJ4 = 0;
	public static final int resJ5 = 0;
	public static final int resJ6 = 10;
	public static final int resJ7 = 46;
	public static final int resK = 6;
	public static final int resK0 = 18;
	public static final int resK1 = 9;
	public static final int resK3 = 0;
	public static final int resK5 = 1;
	public static final int resK6 = 12;
	public static final int resK7 = 47;
	public static final int resL = 7;
	public static final int resL0 = 19;
	public static final int resL1 = 10;
	public static final int resL2 = 0;
	public static final int resL3 = 1;
	public static final int resL4 = 0;
	public static final int resL5 = 2;
	public static final int resL6 = 14;
	public static final int resL7 = 48;
	public static final int resM = 8;
	public static final int resM0 = 20;
	public static final int resM1 = 11;
	public static final int resM2 = 1;
	public static final int resM3 = 2;
	public static final int resM4 = 1;
	public static final int resM5 = 3;
	public static final int resM7 = 49;
	public static final int resN = 9;
	public static final int resN0 = 21;
	public static final int resN1 = 12;
	public static final int resN2 = 2;
	public static final int resN3 = 3;
	public static final int resN5 = 4;
	public static final int resN6 = 0;
	public static final int resN7 = 50;
	public static final int resO = 10;
	public static final int resO0 = 22;
	public static final int resO1 = 13;
	public static final int resO2 = 3;
	public static final int resO3 = 4;
	public static final int resO4 = 0;
	public static final int resO5 = 5;
	public static final int resO7 = 51;
	public static final int resP0 = 23;
	public static final int resP1 = 14;
	public static final int resP3 = 5;
	public static final int resP5 = 6;
	public static final int resP6 = 0;
	public static final int resP7 = 52;
	public static final int resQ = 0;
	public static final int resQ0 = 24;
	public static final int resQ1 = 15;
	public static final int resQ2 = 0;
	public static final int resQ3 = 6;
	public static final int resQ4 = 0;
	public static final int resQ5 = 7;
	public static final int resQ6 = 1;
	/**
	 * A second consecutive run of 7-suffixed names starts here, resQ7 = 55 through resX7 = 62.
	 * resZ7 stands apart with 0. Taken together, these values reach 62, the largest scalar in the
	 * class.
	 */
	public static final int resQ7 = 55;
	public static final int resR = 1;
	public static final int resR0 = 25;
	public static final int resR1 = 16;
	public static final int resR3 = 10;
	public static final int resR6 = 2;
	public static final int resR7 = 56;
	public static final int resS = 2;
	public static final int resS0 = 26;
	public static final int resS2 = 0;
	public static final int resS3 = 11;
	public static final int resS4 = 0;
	public static final int resS5 = 0;
	public static final int resS6 = 3;
	public static final int resS7 = 57;
	public static final int resT = 3;
	public static final int resT0 = 27;
	public static final int resT1 = 0;
	public static final int resT2 = 1;
	public static final int resT4 = 1;
	public static final int resT6 = 4;
	public static final int resT7 = 58;
	public static final int resU = 4;
	public static final int resU0 = 28;
	public static final int resU1 = 1;
	public static final int resU2 = 2;
	public static final int resU3 = 0;
	public static final int resU4 = 2;
	public static final int resU5 = 0;
	public static final int resU6 = 5;
	public static final int resU7 = 59;
	public static final int resV = 5;
	public static final int resV0 = 29;
	public static final int resV2 = 3;
	public static final int resV3 = 1;
	public static final int resV4 = 3;
	public static final int resV5 = 1;
	public static final int resV6 = 6;
	public static final int resV7 = 60;
	public static final int resW = 6;
	public static final int resW0 = 30;
	public static final int resW1 = 0;
	public static final int resW2 = 4;
	public static final int resW4 = 4;
	public static final int resW5 = 2;
	public static final int resW6 = 7;
	public static final int resW7 = 61;
	public static final int resX = 7;
	public static final int resX0 = 31;
	public static final int resX1 = 2;
	public static final int resX2 = 5;
	public static final int resX3 = 0;
	public static final int resX4 = 5;
	public static final int resX6 = 8;
	public static final int resX7 = 62;
	public static final int resY = 8;
	public static final int resY0 = 32;
	public static final int resY1 = 3;
	public static final int resY2 = 6;
	public static final int resY3 = 1;
	public static final int resY4 = 6;
	public static final int resY5 = 0;
	public static final int resY6 = 9;
	public static final int resZ = 9;
	public static final int resZ0 = 33;
	public static final int resZ1 = 4;
	public static final int resZ2 = 7;
	public static final int resZ4 = 7;
	public static final int resZ5 = 1;
	public static final int resZ6 = 10;
	public static final int resZ7 = 0;
	public static final int resa0 = 10;
	public static final int resa1 = 34;
	public static final int resa2 = 5;
	public static final int resa3 = 8;
	public static final int resa4 = 0;
	public static final int resa5 = 8;
	public static final int resa6 = 2;
	/**
	 * Lowercase names ending in 7 form their own run: resa7 = 11, resb7 = 12, up to resz7 = 36.
	 * The uppercase run then continues directly from 37 at resA7, so the two runs join without a
	 * gap or overlap.
	 */
	public static final int resa7 = 11;
	public static final int resa8 = 1;
	public static final int resb = 0;
	public static final int resb0 = 11;
	public static final int resb1 = 35;
	public static final int resb3 = 9;
	public static final int resb4 = 1;
	public static final int resb5 = 9;
	public static final int resb6 = 3;
	public static final int resb7 = 12;
	public static final int resb8 = 2;
	public static final int resc = 1;
	public static final int resc1 = 36;
	public static final int resc2 = 0;
	public static final int resc3 = 10;
	public static final int resc6 = 4;
	public static final int resc7 = 13;
	public static final int resd = 2;
	public static final int resd0 = 0;
	public static final int resd1 = 37;
	public static final int resd2 = 1;
	public static final int resd3 = 11;
	public static final int resd4 = 0;
	public static final int resd5 = 0;
	public static final int resd6 = 5;
	public static final int resd7 = 14;
	public static final int resd8 = 0;
	public static final int rese = 3;
	public static final int rese0 = 1;
	public static final int rese1 = 39;
	public static final int rese3 = 12;
	public static final int rese4 = 1;
	public static final int rese5 = 1;
	public static final int rese6 = 6;
	public static final int rese7 = 15;
	public static final int rese8 = 1;
	public static final int resf = 4;
	public static final int resf0 = 2;
	public static final int resf1 = 40;
	public static final int resf2 = 0;
	public static final int resf3 = 13;
	public static final int resf4 = 2;
	public static final int resf5 = 2;
	public static final int resf6 = 7;
	public static final int resf7 = 16;
	public static final int resf8 = 2;
	public static final int resg = 5;
	public static final int resg0 = 3;
	public static final int resg1 = 41;
	public static final int resg2 = 1;
	public static final int resg3 = 14;
	public static final int resg5 = 3;
	public static final int resg6 = 8;
	public static final int resg7 = 17;
	public static final int resg8 = 3;
	public static final int resh = 6;
	public static final int resh0 = 4;
	public static final int resh2 = 2;
	public static final int resh3 = 15;
	public static final int resh4 = 0;
	public static final int resh5 = 4;
	public static final int resh6 = 11;
	public static final int resh7 = 18;
	public static final int resh8 = 4;
	public static final int resi = 7;
	public static final int resi0 = 5;
	public static final int resi1 = 0;
	public static final int resi2 = 3;
	public static final int resi3 = 16;
	public static final int resi4 = 1;
	public static final int resi5 = 5;
	public static final int resi6 = 12;
	public static final int resi7 = 19;
	public static final int resi8 = 5;
	public static final int resj0 = 6;
	public static final int resj1 = 1;
	public static final int resj2 = 4;
	public static final int resj3 = 19;
	public static final int resj4 = 2;
	public static final int resj5 = 6;
	public static final int resj6 = 13;
	public static final int resj7 = 20;
	public static final int resj8 = 6;
	public static final int resk = 0;
	public static final int resk0 = 7;
	public static final int resk1 = 2;
	public static final int resk2 = 5;
	public static final int resk3 = 20;
	public static final int resk5 = 9;
	public static final int resk6 = 14;
	public static final int resk7 = 21;
	public static final int resl = 1;
	public static final int resl0 = 8;
	public static final int resl1 = 3;
	public static final int resl2 = 6;
	public static final int resl4 = 0;
	public static final int resl5 = 10;
	public static final int resl6 = 15;
	public static final int resl7 = 22;
	public static final int resm0 = 9;
	public static final int resm1 = 4;
	public static final int resm2 = 7;
	public static final int resm3 = 0;
	public static final int resm6 = 16;
	public static final int resm7 = 23;
	public static final int resn = 0;
	public static final int resn0 = 10;
	public static final int resn1 = 5;
	public static final int resn2 = 8;
	public static final int resn3 = 1;
	public static final int resn4 = 0;
	public static final int resn5 = 0;
	public static final int resn6 = 17;
	public static final int resn7 = 24;
	public static final int reso = 1;
	public static final int reso0 = 11;
	public static final int reso1 = 6;
	public static final int reso2 = 9;
	public static final int reso3 = 2;
	public static final int reso4 = 1;
	public static final int reso5 = 2;
	public static final int reso6 = 18;
	public static final int reso7 = 25;
	public static final int resp = 2;
	public static final int resp2 = 10;
	public static final int resp4 = 2;
	public static final int resp5 = 3;
	public static final int resp6 = 19;
	public static final int resp7 = 26;
	public static final int resq = 3;
	public static final int resq0 = 3;
	public static final int resq1 = 0;
	public static final int resq2 = 11;
	public static final int resq3 = 1;
	public static final int resq4 = 3;
	public static final int resq5 = 4;
	public static final int resq6 = 20;
	public static final int resq7 = 27;
	public static final int resr = 4;
	public static final int resr1 = 1;
	public static final int resr2 = 12;
	public static final int resr3 = 2;
	public static final int resr4 = 4;
	public static final int resr5 = 5;
	public static final int resr6 = 21;
	public static final int resr7 = 28;
	public static final int ress = 5;
	public static final int ress0 = 0;
	public static final int ress1 = 2;
	public static final int ress2 = 15;
	public static final int ress3 = 3;
	public static final int ress4 = 5;
	public static final int ress5 = 6;
	public static final int ress6 = 22;
	public static final int ress7 = 29;
	public static final int rest = 6;
	public static final int rest0 = 1;
	public static final int rest2 = 16;
	public static final int rest3 = 4;
	public static final int rest4 = 6;
	public static final int rest5 = 7;
	public static final int rest6 = 23;
	public static final int rest7 = 30;
	public static final int resu0 = 2;
	public static final int resu1 = 0;
	public static final int resu3 = 6;
	public static final int resu4 = 7;
	public static final int resu5 = 8;
	public static final int resu6 = 24;
	public static final int resu7 = 31;
	public static final int resv = 1;
	public static final int resv0 = 3;
	public static final int resv1 = 1;
	public static final int resv2 = 0;
	public static final int resv3 = 7;
	public static final int resv4 = 8;
	public static final int resv5 = 9;
	public static final int resv6 = 25;
	public static final int resv7 = 32;
	public static final int resw = 2;
	public static final int resw0 = 4;
	public static final int resw3 = 8;
	public static final int resw4 = 9;
	public static final int resw5 = 10;
	public static final int resw6 = 26;
	public static final int resw7 = 33;
	public static final int resx = 3;
	public static final int resx0 = 5;
	public static final int resx1 = 0;
	public static final int resx2 = 0;
	public static final int resx3 = 9;
	public static final int resx4 = 10;
	public static final int resx5 = 11;
	public static final int resx6 = 27;
	public static final int resx7 = 34;
	public static final int resy = 4;
	public static final int resy0 = 6;
	public static final int resy1 = 1;
	public static final int resy2 = 1;
	public static final int resy4 = 11;
	public static final int resy5 = 12;
	public static final int resy7 = 35;
	public static final int resz = 5;
	public static final int resz0 = 7;
	public static final int resz1 = 2;
	public static final int resz3 = 0;
	public static final int resz4 = 12;
	public static final int resz5 = 13;
	public static final int resz6 = 0;
	public static final int resz7 = 36;
	/**
	 * Every array in the class lists its elements in ascending order, and the values near 16.8
	 * million always come before those near 2.13 billion. For example, resArra runs from 16842964
	 * up to 2130969742. The largest element anywhere, 2130969968 in resArrp3, is still below
	 * Integer.MAX_VALUE (2147483647), so no element overflows to a negative int.
	 */
	public static final int[] resArra = { 16842964, 16843919, 16844096,
			2130969024, 2130969051, 2130969371, 2130969372, 2130969742 };
	/**
	 * Holds two values. Its first element is also the second-to-last one in resArra's neighbour
	 * range of 2130969366 to 2130969372, though the two arrays share no element.
	 */
	public static final int[] resArrj = { 2130969366, 2130969367 };
	public static final int[] resArrm = { 2130968657, 2130968667, 2130968669,
			2130969168, 2130969444, 2130969496, 2130969930 };
	public static final int[] resArru = { 16843065, 2130969156, 2130969191,
			2130969456, 2130969650, 2130969652, 2130969897, 2130969900,
			2130969902 };
	/**
	 * 2130969024 appears in several arrays, including resArra, resArrD, resArrP, resArrV1,
	 * resArre2 and resArrm4. A change to that number has to be repeated in each array that holds
	 * it. resArrD ends with 2130969512, 2130969514 and 2130969515, exactly the contents of
	 * resArrD2. The two arrays are still separate objects, so editing one leaves the other
	 * unchanged.
	 */
	public static final int[] resArrD = { 2130968665, 2130969024, 2130969062,
			2130969063, 2130969064, 2130969065, 2130969066, 2130969159,
			2130969512, 2130969514, 2130969515 };
	public static final int[] resArrP = { 2130968665, 2130969024, 2130969245,
			2130969248, 2130969250, 2130969251, 2130969254, 2130969266,
			2130969267, 2130969268, 2130969287, 2130969451 };
	public static final int[] resArrc0 = { 16843840, 2130968665, 2130968678,
			2130968679, 2130968680, 2130968681, 2130968682, 2130968684,
			2130968685, 2130968686, 2130969143, 2130969643, 2130969646 };
	public static final int[] resArrp0 = { 16843071, 16843072, 2130968740,
			2130968741, 2130968742, 2130968744, 2130968745, 2130968746,
			2130968870, 2130968871, 2130968873, 2130968874, 2130968876 };
	/**
	 * Opens with seven values from the smaller band, 16842804 through 16843237, and ends with the
	 * larger band. Like several other arrays, it holds both 2130969643 and 2130969646, the pair
	 * that alone makes up resArrZ3.
	 */
	public static final int[] resArrr0 = { 16842804, 16842901, 16842904,
			16842923, 16843039, 16843087, 16843237, 2130968767,
			2130968768, 2130968771, 2130968772, 2130968775, 2130968776,
			2130968777, 2130968779, 2130968780, 2130968781, 2130968782,
			2130968783, 2130968784, 2130968785, 2130968790, 2130968791,
			2130968792, 2130968794, 2130968815, 2130968816, 2130968817,
			2130968818, 2130968819, 2130968820, 2130968821, 2130969038,
			2130969157, 2130969171, 2130969176, 2130969613, 2130969643,
			2130969646, 2130969654, 2130969836, 2130969845 };
	public static final int[] resArrh1 = { 2130968766, 2130968786, 2130968787,
			2130968788, 2130969640, 2130969672, 2130969674 };
	public static final int[] resArrp1 = { 2130969192, 2130969194, 2130969196 };
	public static final int[] resArrt1 = { 2130968811, 2130968814 };
	public static final int[] resArrw1 = { 2130968812, 2130969436, 2130969641 };
	public static final int[] resArrA1 = { 2130968826, 2130968827, 2130968877,
			2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
			2130969058, 2130969059, 2130969447, 2130969622, 2130969624,
			2130969743, 2130969874, 2130969875, 2130969885 };
	public static final int[] resArrS1 = { 2130969297, 2130969298 };
	public static final int[] resArrV1 = { 2130968825, 2130969024, 2130969060,
			2130969157, 2130969654, 2130969669 };
	public static final int[] resArrb2 = { 2130968676, 2130968677 };
	public static final int[] resArre2 = { 16842766, 2130968665, 2130968666,
			2130968691, 2130969024, 2130969038, 2130969067, 2130969068,
			2130969157, 2130969169, 2130969446, 2130969569, 2130969613,
			2130969643, 2130969646, 2130969654, 2130969920 };
	/**
	 * Holds a single element equal to the first element of resArrb2. The two arrays are distinct
	 * objects, so a write to one is not seen through the other.
	 */
	public static final int[] resArru2 = { 2130968676 };
	public static final int[] resArrw2 = { 2130969262, 2130969375 };
	public static final int[] resArrz2 = { 16843017, 16843264, 2130969108 };
	/**
	 * Its three elements are the same as the final three of resArrD, in the same ascending order.
	 */
	public static final int[] resArrD2 = { 2130969512, 2130969514, 2130969515 };
	public static final int[] resArrH2 = { 2130969189, 2130969193 };
	public static final int[] resArrK2 = { 2130968658, 2130968659, 2130968660,
			2130968661 };
	public static final int[] resArrP2 = { 16843296 };
	public static final int[] resArrR2 = { 16842964, 16843191, 16843192,
			16843193, 16843194, 16843237, 2130968665, 2130968666,
			2130968887, 2130969024, 2130969170, 2130969172, 2130969173,
			2130969174, 2130969177, 2130969178, 2130969613, 2130969643,
			2130969646, 2130969744, 2130969745 };
	public static final int[] resArrl3 = { 2130968765, 2130969640, 2130969674 };
	public static final int[] resArrp3 = { 16843277, 2130968915, 2130968916,
			2130968917, 2130968918, 2130969494, 2130969593, 2130969966,
			2130969967, 2130969968 };
	public static final int[] resArry3 = { 16843191, 16843192, 16843193,
			16843194, 2130969246, 2130969255, 2130969256, 2130969263,
			2130969264, 2130969268 };
	public static final int[] resArrJ3 = { 16843237, 2130968743, 2130968767,
			2130968769, 2130968770, 2130968771, 2130969613, 2130969643,
			2130969646, 2130969738, 2130969744, 2130969745 };
	/**
	 * resArrT3 and resArrW3 hold the same two values in the same order but are separate arrays.
	 * resArrT3 == resArrW3 is false, while java.util.Arrays.equals on them returns true.
	 */
	public static final int[] resArrT3 = { 2130968722, 2130969922 };
	public static final int[] resArrW3 = { 2130968722, 2130969922 };
	/**
	 * Consists only of 2130969643 and 2130969646. That pair also appears in resArrc0, resArrr0,
	 * resArre2, resArrR2, resArrJ3, resArrm4, resArrc5 and resArrO6.
	 */
	public static final int[] resArrZ3 = { 2130969643, 2130969646 };
	/**
	 * resArrc4 and resArrg4 end with the same two elements, 16844159 and 2130969374, and differ
	 * only in their first element: 16843958 here and 16842804 in resArrg4.
	 */
	public static final int[] resArrc4 = { 16843958, 16844159, 2130969374 };
	public static final int[] resArrg4 = { 16842804, 16844159, 2130969374 };
	public static final int[] resArrk4 = { 2130969488 };
	public static final int[] resArrm4 = { 16842964, 16842973, 16843039,
			2130969024, 2130969150, 2130969245, 2130969247, 2130969249,
			2130969250, 2130969251, 2130969252, 2130969255, 2130969256,
			2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
			2130969265, 2130969268, 2130969451, 2130969643, 2130969646 };
	public static final int[] resArrI4 = { 2130969436 };
	public static final int[] resArrK4 = { 2130969457, 2130969928 };
	public static final int[] resArrN4 = { 2130969200 };
	public static final int[] resArrP4 = { 2130968683 };
	public static final int[] resArrR4 = { 2130968882, 2130968883, 2130968884,
			2130968885, 2130968886, 2130968888, 2130968889, 2130968890,
			2130968891, 2130968892 };
	public static final int[] resArrc5 = { 2130968870, 2130968871, 2130968872,
			2130968873, 2130968874, 2130968875, 2130968876, 2130969643,
			2130969646, 2130969744, 2130969745 };
	public static final int[] resArrm5 = { 16842766, 16842788, 16843078,
			16843486, 16843487, 2130969147, 2130969148, 2130969285,
			2130969286, 2130969855, 2130969856, 2130969857, 2130969858,
			2130969859, 2130969863, 2130969864, 2130969865, 2130969869,
			2130969897, 2130969898, 2130969899, 2130969901 };
	public static final int[] resArrI5 = { 16843039, 2130968613, 2130968637,
			2130968662, 2130968665, 2130968666, 2130969024, 2130969442 };
	public static final int[] resArrR5 = { 2130969922 };
	public static final int[] resArrT5 = { 16842754, 16842994, 16843087 };
	/**
	 * Apart from one step of two, from 2130969794 to 2130969796, the elements rise by exactly one
	 * from 2130969770 to 2130969798. A search by value therefore cannot assume that an element's
	 * position equals its value minus the first element once past that step.
	 */
	public static final int[] resArrX5 = { 2130969770, 2130969771, 2130969772,
			2130969773, 2130969774, 2130969775, 2130969776, 2130969777,
			2130969778, 2130969779, 2130969780, 2130969781, 2130969782,
			2130969783, 2130969784, 2130969785, 2130969786, 2130969787,
			2130969788, 2130969789, 2130969790, 2130969791, 2130969792,
			2130969793, 2130969794, 2130969796, 2130969797, 2130969798 };
	/**
	 * Twelve elements from the smaller band, 16842901 through 16844165, come first, followed by
	 * four from the larger band, 2130969096 through 2130969840, for sixteen in all.
	 */
	public static final int[] resArry6 = { 16842901, 16842902, 16842903,
			16842904, 16842906, 16842907, 16843105, 16843106,
			16843107, 16843108, 16843692, 16844165, 2130969096,
			2130969105, 2130969804, 2130969840 };
	public static final int[] resArrM6 = { 2130969838 };
	/**
	 * The longest array in the class, with 63 elements, so its valid indexes are 0 to 62. Reading
	 * index 63 or any negative index throws ArrayIndexOutOfBoundsException. Most of its elements
	 * come in short consecutive stretches, such as 2130968697 through 2130968707.
	 */
	public static final int[] resArrO6 = { 16842766, 16842906, 16843088,
			2130968697, 2130968698, 2130968699, 2130968700, 2130968701,
			2130968702, 2130968703, 2130968704, 2130968705, 2130968706,
			2130968707, 2130968893, 2130968894, 2130968895, 2130968896,
			2130968897, 2130968898, 2130969030, 2130969031, 2130969032,
			2130969033, 2130969034, 2130969035, 2130969042, 2130969043,
			2130969044, 2130969045, 2130969046, 2130969047, 2130969048,
			2130969052, 2130969152, 2130969153, 2130969154, 2130969155,
			2130969162, 2130969163, 2130969164, 2130969165, 2130969522,
			2130969523, 2130969524, 2130969525, 2130969526, 2130969539,
			2130969540, 2130969541, 2130969565, 2130969566, 2130969567,
			2130969643, 2130969646, 2130969730, 2130969731, 2130969732,
			2130969733, 2130969734, 2130969753, 2130969754, 2130969755 };
	/**
	 * Its first element, 16842804, is also the first element of resArrr0, resArrg4 and resArrc8.
	 */
	public static final int[] resArrY7 = { 16842804, 2130969036, 2130969037 };
	/**
	 * Ends with 2130968665, a value shared with resArrD, resArrP, resArrc0, resArre2, resArrR2 and
	 * resArrI5. Being the only large-band element here, it sits last because of the ascending
	 * order.
	 */
	public static final int[] resArrc8 = { 16842804, 16842965, 16842998,
			16843071, 16843072, 16843087, 2130968665 };
}
