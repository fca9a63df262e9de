/*
 * Encrypts and decrypts strings with a block cipher built from the AES-128 steps, using a key
 * given at construction. The constructor fills two substitution tables and expands the key into
 * eleven 4x4 round keys; later calls only read these, so one instance can serve many messages.
 * Cipher(String) turns text into zero-padded UTF-8 bytes, encrypts each 16-byte block with
 * Cipher16 and returns uppercase hex. InvCipher(String) parses the hex back to bytes, runs
 * InvCipher16 on each block and rebuilds the text up to the first zero byte. Bytes are held as
 * ints from 0 to 255, and each block as a 4x4 state filled column by column.
 */
package com.brinefen.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AES {
	/**
	 * Forward substitution table indexed by a byte value from 0 to 255; SubBytes and the key
	 * schedule both read it.
	 */
	private int[] Sbox;
	/**
	 * Table that must undo Sbox entry for entry; only InvSubBytes reads it.
	 */
	private int[] InvSbox;
	/**
	 * Indexed as roundKeys[round][row][column]. Round 0 is the key itself and rounds 1 to 10 are
	 * derived from it; Cipher16 uses them from 0 upward and InvCipher16 from 10 downward.
	 */
	private int[][][] roundKeys;

	public AES(String key) {
		// Filled entry by entry with 256 values, each below 256, so a lookup always yields one
		// byte.
		this.Sbox = new int[256];
		this.Sbox[0] = 99;
		this.Sbox[1] = 124;
		this.Sbox[2] = 119;
		this.Sbox[3] = 123;
		this.Sbox[4] = 242;
		this.Sbox[5] = 107;
		this.Sbox[6] = 111;
		this.Sbox[7] = 197;
		this.Sbox[8] = 48;
		this.Sbox[9] = 1;
		this.Sbox[10] = 103;
		this.Sbox[11] = 43;
		this.Sbox[12] = 254;
		this.Sbox[13] = 215;
		this.Sbox[14] = 171;
		this.Sbox[15] = 118;
		this.Sbox[16] = 202;
		this.Sbox[17] = 130;
		this.Sbox[18] = 201;
		this.Sbox[19] = 125;
		this.Sbox[20] = 250;
		this.Sbox[21] = 89;
		this.Sbox[22] = 71;
		this.Sbox[23] = 240;
		this.Sbox[24] = 173;
		this.Sbox[25] = 212;
		this.Sbox[26] = 162;
		this.Sbox[27] = 175;
		this.Sbox[28] = 156;
		this.Sbox[29] = 164;
		this.Sbox[30] = 114;
		this.Sbox[31] = 192;
		this.Sbox[32] = 183;
		this.Sbox[33] = 253;
		this.Sbox[34] = 147;
		this.Sbox[35] = 38;
		this.Sbox[36] = 54;
		this.Sbox[37] = 63;
		this.Sbox[38] = 247;
		this.Sbox[39] = 204;
		this.Sbox[40] = 52;
		this.Sbox[41] = 165;
		this.Sbox[42] = 229;
		this.Sbox[43] = 241;
		this.Sbox[44] = 113;
		this.Sbox[45] = 216;
		this.Sbox[46] = 49;
		this.Sbox[47] = 21;
		this.Sbox[48] = 4;
		this.Sbox[49] = 199;
		this.Sbox[50] = 35;
		this.Sbox[51] = 195;
		this.Sbox[52] = 24;
		this.Sbox[53] = 150;
		this.Sbox[54] = 5;
		this.Sbox[55] = 154;
		this.Sbox[56] = 7;
		this.Sbox[57] = 18;
		this.Sbox[58] = 128;
		this.Sbox[59] = 226;
		this.Sbox[60] = 235;
		this.Sbox[61] = 39;
		this.Sbox[62] = 178;
		this.Sbox[63] = 117;
		this.Sbox[64] = 9;
		this.Sbox[65] = 131;
		this.Sbox[66] = 44;
		this.Sbox[67] = 26;
		this.Sbox[68] = 27;
		this.Sbox[69] = 110;
		this.Sbox[70] = 90;
		this.Sbox[71] = 160;
		this.Sbox[72] = 82;
		this.Sbox[73] = 59;
		this.Sbox[74] = 214;
		this.Sbox[75] = 179;
		this.Sbox[76] = 41;
		this.Sbox[77] = 227;
		this.Sbox[78] = 47;
		this.Sbox[79] = 132;
		this.Sbox[80] = 83;
		this.Sbox[81] = 209;
		this.Sbox[82] = 0;
		this.Sbox[83] = 237;
		this.Sbox[84] = 32;
		this.Sbox[85] = 252;
		this.Sbox[86] = 177;
		this.Sbox[87] = 91;
		this.Sbox[88] = 106;
		this.Sbox[89] = 203;
		this.Sbox[90] = 190;
		this.Sbox[91] = 57;
		this.Sbox[92] = 74;
		this.Sbox[93] = 76;
		this.Sbox[94] = 88;
		this.Sbox[95] = 207;
		this.Sbox[96] = 208;
		this.Sbox[97] = 239;
		this.Sbox[98] = 170;
		this.Sbox[99] = 251;
		this.Sbox[100] = 67;
		this.Sbox[101] = 77;
		this.Sbox[102] = 51;
		this.Sbox[103] = 133;
		this.Sbox[104] = 69;
		this.Sbox[105] = 249;
		this.Sbox[106] = 2;
		this.Sbox[107] = 127;
		this.Sbox[108] = 80;
		this.Sbox[109] = 60;
		this.Sbox[110] = 159;
		this.Sbox[111] = 168;
		this.Sbox[112] = 81;
		this.Sbox[113] = 163;
		this.Sbox[114] = 64;
		this.Sbox[115] = 143;
		this.Sbox[116] = 146;
		this.Sbox[117] = 157;
		this.Sbox[118] = 56;
		this.Sbox[119] = 245;
		this.Sbox[120] = 188;
		this.Sbox[121] = 182;
		this.Sbox[122] = 218;
		this.Sbox[123] = 33;
		this.Sbox[124] = 16;
		this.Sbox[125] = 255;
		this.Sbox[126] = 243;
		this.Sbox[127] = 210;
		this.Sbox[128] = 205;
		this.Sbox[129] = 12;
		this.Sbox[130] = 19;
		this.Sbox[131] = 236;
		this.Sbox[132] = 95;
		this.Sbox[133] = 151;
		this.Sbox[134] = 68;
		this.Sbox[135] = 23;
		this.Sbox[136] = 196;
		this.Sbox[137] = 167;
		this.Sbox[138] = 126;
		this.Sbox[139] = 61;
		this.Sbox[140] = 100;
		this.Sbox[141] = 93;
		this.Sbox[142] = 25;
		this.Sbox[143] = 115;
		this.Sbox[144] = 96;
		this.Sbox[145] = 129;
		this.Sbox[146] = 79;
		this.Sbox[147] = 220;
		this.Sbox[148] = 34;
		this.Sbox[149] = 42;
		this.Sbox[150] = 144;
		this.Sbox[151] = 136;
		this.Sbox[152] = 70;
		this.Sbox[153] = 238;
		this.Sbox[154] = 184;
		this.Sbox[155] = 20;
		this.Sbox[156] = 222;
		this.Sbox[157] = 94;
		this.Sbox[158] = 11;
		this.Sbox[159] = 219;
		this.Sbox[160] = 224;
		this.Sbox[161] = 50;
		this.Sbox[162] = 58;
		this.Sbox[163] = 10;
		this.Sbox[164] = 73;
		this.Sbox[165] = 6;
		this.Sbox[166] = 36;
		this.Sbox[167] = 92;
		this.Sbox[168] = 194;
		this.Sbox[169] = 211;
		this.Sbox[170] = 172;
		this.Sbox[171] = 98;
		this.Sbox[172] = 145;
		this.Sbox[173] = 149;
		this.Sbox[174] = 228;
		this.Sbox[175] = 121;
		this.Sbox[176] = 231;
		this.Sbox[177] = 200;
		this.Sbox[178] = 55;
		this.Sbox[179] = 109;
		this.Sbox[180] = 141;
		this.Sbox[181] = 213;
		this.Sbox[182] = 78;
		this.Sbox[183] = 169;
		this.Sbox[184] = 108;
		this.Sbox[185] = 86;
		this.Sbox[186] = 244;
		this.Sbox[187] = 234;
		this.Sbox[188] = 101;
		this.Sbox[189] = 122;
		this.Sbox[190] = 174;
		this.Sbox[191] = 8;
		this.Sbox[192] = 186;
		this.Sbox[193] = 120;
		this.Sbox[194] = 37;
		this.Sbox[195] = 46;
		this.Sbox[196] = 28;
		this.Sbox[197] = 166;
		this.Sbox[198] = 180;
		this.Sbox[199] = 198;
		this.Sbox[200] = 232;
		this.Sbox[201] = 221;
		this.Sbox[202] = 116;
		this.Sbox[203] = 31;
		this.Sbox[204] = 75;
		this.Sbox[205] = 189;
		this.Sbox[206] = 139;
		this.Sbox[207] = 138;
		this.Sbox[208] = 112;
		this.Sbox[209] = 62;
		this.Sbox[210] = 181;
		this.Sbox[211] = 102;
		this.Sbox[212] = 72;
		this.Sbox[213] = 3;
		this.Sbox[214] = 246;
		this.Sbox[215] = 14;
		this.Sbox[216] = 97;
		this.Sbox[217] = 53;
		this.Sbox[218] = 87;
		this.Sbox[219] = 185;
		this.Sbox[220] = 134;
		this.Sbox[221] = 193;
		this.Sbox[222] = 29;
		this.Sbox[223] = 158;
		this.Sbox[224] = 225;
		this.Sbox[225] = 248;
		this.Sbox[226] = 152;
		this.Sbox[227] = 17;
		this.Sbox[228] = 105;
		this.Sbox[229] = 217;
		this.Sbox[230] = 142;
		this.Sbox[231] = 148;
		this.Sbox[232] = 155;
		this.Sbox[233] = 30;
		this.Sbox[234] = 135;
		this.Sbox[235] = 233;
		this.Sbox[236] = 206;
		this.Sbox[237] = 85;
		this.Sbox[238] = 40;
		this.Sbox[239] = 223;
		this.Sbox[240] = 140;
		this.Sbox[241] = 161;
		this.Sbox[242] = 137;
		this.Sbox[243] = 13;
		this.Sbox[244] = 191;
		this.Sbox[245] = 230;
		this.Sbox[246] = 66;
		this.Sbox[247] = 104;
		this.Sbox[248] = 65;
		this.Sbox[249] = 153;
		this.Sbox[250] = 45;
		this.Sbox[251] = 15;
		this.Sbox[252] = 176;
		this.Sbox[253] = 84;
		this.Sbox[254] = 187;
		this.Sbox[255] = 22;

		// Each entry must map an Sbox output back to its input (Sbox[0] is 99 and InvSbox[99] is
		// 0); otherwise InvCipher16 will not undo Cipher16.
		this.InvSbox = new int[256];
		this.InvSbox[0] = 82;
		this.InvSbox[1] = 9;
		this.InvSbox[2] = 106;
		this.InvSbox[3] = 213;
		this.InvSbox[4] = 48;
		this.InvSbox[5] = 54;
		this.InvSbox[6] = 165;
		this.InvSbox[7] = 56;
		this.InvSbox[8] = 191;
		this.InvSbox[9] = 64;
		this.InvSbox[10] = 163;
		this.InvSbox[11] = 158;
		this.InvSbox[12] = 129;
		this.InvSbox[13] = 243;
		this.InvSbox[14] = 215;
		this.InvSbox[15] = 251;
		this.InvSbox[16] = 124;
		this.InvSbox[17] = 227;
		this.InvSbox[18] = 57;
		this.InvSbox[19] = 130;
		this.InvSbox[20] = 155;
		this.InvSbox[21] = 47;
		this.InvSbox[22] = 255;
		this.InvSbox[23] = 135;
		this.InvSbox[24] = 52;
		this.InvSbox[25] = 142;
		this.InvSbox[26] = 67;
		this.InvSbox[27] = 68;
		this.InvSbox[28] = 196;
		this.InvSbox[29] = 222;
		this.InvSbox[30] = 233;
		this.InvSbox[31] = 203;
		this.InvSbox[32] = 84;
		this.InvSbox[33] = 123;
		this.InvSbox[34] = 148;
		this.InvSbox[35] = 50;
		this.InvSbox[36] = 166;
		this.InvSbox[37] = 194;
		this.InvSbox[38] = 35;
		this.InvSbox[39] = 61;
		this.InvSbox[40] = 238;
		this.InvSbox[41] = 76;
		this.InvSbox[42] = 149;
		this.InvSbox[43] = 11;
		this.InvSbox[44] = 66;
		this.InvSbox[45] = 250;
		this.InvSbox[46] = 195;
		this.InvSbox[47] = 78;
		this.InvSbox[48] = 8;
		this.InvSbox[49] = 46;
		this.InvSbox[50] = 161;
		this.InvSbox[51] = 102;
		this.InvSbox[52] = 40;
		this.InvSbox[53] = 217;
		this.InvSbox[54] = 36;
		this.InvSbox[55] = 178;
		this.InvSbox[56] = 118;
		this.InvSbox[57] = 91;
		this.InvSbox[58] = 162;
		this.InvSbox[59] = 73;
		this.InvSbox[60] = 109;
		this.InvSbox[61] = 139;
		this.InvSbox[62] = 209;
		this.InvSbox[63] = 37;
		this.InvSbox[64] = 114;
		this.InvSbox[65] = 248;
		this.InvSbox[66] = 246;
		this.InvSbox[67] = 100;
		this.InvSbox[68] = 134;
		this.InvSbox[69] = 104;
		this.InvSbox[70] = 152;
		this.InvSbox[71] = 22;
		this.InvSbox[72] = 212;
		this.InvSbox[73] = 164;
		this.InvSbox[74] = 92;
		this.InvSbox[75] = 204;
		this.InvSbox[76] = 93;
		this.InvSbox[77] = 101;
		this.InvSbox[78] = 182;
		this.InvSbox[79] = 146;
		this.InvSbox[80] = 108;
		this.InvSbox[81] = 112;
		this.InvSbox[82] = 72;
		this.InvSbox[83] = 80;
		this.InvSbox[84] = 253;
		this.InvSbox[85] = 237;
		this.InvSbox[86] = 185;
		this.InvSbox[87] = 218;
		this.InvSbox[88] = 94;
		this.InvSbox[89] = 21;
		this.InvSbox[90] = 70;
		this.InvSbox[91] = 87;
		this.InvSbox[92] = 167;
		this.InvSbox[93] = 141;
		this.InvSbox[94] = 157;
		this.InvSbox[95] = 132;
		this.InvSbox[96] = 144;
		this.InvSbox[97] = 216;
		this.InvSbox[98] = 171;
		this.InvSbox[99] = 0;
		this.InvSbox[100] = 140;
		this.InvSbox[101] = 188;
		this.InvSbox[102] = 211;
		this.InvSbox[103] = 10;
		this.InvSbox[104] = 247;
		this.InvSbox[105] = 228;
		this.InvSbox[106] = 88;
		this.InvSbox[107] = 5;
		this.InvSbox[108] = 184;
		this.InvSbox[109] = 179;
		this.InvSbox[110] = 69;
		this.InvSbox[111] = 6;
		this.InvSbox[112] = 208;
		this.InvSbox[113] = 44;
		this.InvSbox[114] = 30;
		this.InvSbox[115] = 143;
		this.InvSbox[116] = 202;
		this.InvSbox[117] = 63;
		this.InvSbox[118] = 15;
		this.InvSbox[119] = 2;
		this.InvSbox[120] = 193;
		this.InvSbox[121] = 175;
		this.InvSbox[122] = 189;
		this.InvSbox[123] = 3;
		this.InvSbox[124] = 1;
		this.InvSbox[125] = 19;
		this.InvSbox[126] = 138;
		this.InvSbox[127] = 107;
		this.InvSbox[128] = 58;
		this.InvSbox[129] = 145;
		this.InvSbox[130] = 17;
		this.InvSbox[131] = 65;
		this.InvSbox[132] = 79;
		this.InvSbox[133] = 103;
		this.InvSbox[134] = 220;
		this.InvSbox[135] = 234;
		this.InvSbox[136] = 151;
		this.InvSbox[137] = 242;
		this.InvSbox[138] = 207;
		this.InvSbox[139] = 206;
		this.InvSbox[140] = 240;
		this.InvSbox[141] = 180;
		this.InvSbox[142] = 230;
		this.InvSbox[143] = 115;
		this.InvSbox[144] = 150;
		this.InvSbox[145] = 172;
		this.InvSbox[146] = 116;
		this.InvSbox[147] = 34;
		this.InvSbox[148] = 231;
		this.InvSbox[149] = 173;
		this.InvSbox[150] = 53;
		this.InvSbox[151] = 133;
		this.InvSbox[152] = 226;
		this.InvSbox[153] = 249;
		this.InvSbox[154] = 55;
		this.InvSbox[155] = 232;
		this.InvSbox[156] = 28;
		this.InvSbox[157] = 117;
		this.InvSbox[158] = 223;
		this.InvSbox[159] = 110;
		this.InvSbox[160] = 71;
		this.InvSbox[161] = 241;
		this.InvSbox[162] = 26;
		this.InvSbox[163] = 113;
		this.InvSbox[164] = 29;
		this.InvSbox[165] = 41;
		this.InvSbox[166] = 197;
		this.InvSbox[167] = 137;
		this.InvSbox[168] = 111;
		this.InvSbox[169] = 183;
		this.InvSbox[170] = 98;
		this.InvSbox[171] = 14;
		this.InvSbox[172] = 170;
		this.InvSbox[173] = 24;
		this.InvSbox[174] = 190;
		this.InvSbox[175] = 27;
		this.InvSbox[176] = 252;
		this.InvSbox[177] = 86;
		this.InvSbox[178] = 62;
		this.InvSbox[179] = 75;
		this.InvSbox[180] = 198;
		this.InvSbox[181] = 210;
		this.InvSbox[182] = 121;
		this.InvSbox[183] = 32;
		this.InvSbox[184] = 154;
		this.InvSbox[185] = 219;
		this.InvSbox[186] = 192;
		this.InvSbox[187] = 254;
		this.InvSbox[188] = 120;
		this.InvSbox[189] = 205;
		this.InvSbox[190] = 90;
		this.InvSbox[191] = 244;
		this.InvSbox[192] = 31;
		this.InvSbox[193] = 221;
		this.InvSbox[194] = 168;
		this.InvSbox[195] = 51;
		this.InvSbox[196] = 136;
		this.InvSbox[197] = 7;
		this.InvSbox[198] = 199;
		this.InvSbox[199] = 49;
		this.InvSbox[200] = 177;
		this.InvSbox[201] = 18;
		this.InvSbox[202] = 16;
		this.InvSbox[203] = 89;
		this.InvSbox[204] = 39;
		this.InvSbox[205] = 128;
		this.InvSbox[206] = 236;
		this.InvSbox[207] = 95;
		this.InvSbox[208] = 96;
		this.InvSbox[209] = 81;
		this.InvSbox[210] = 127;
		this.InvSbox[211] = 169;
		this.InvSbox[212] = 25;
		this.InvSbox[213] = 181;
		this.InvSbox[214] = 74;
		this.InvSbox[215] = 13;
		this.InvSbox[216] = 45;
		this.InvSbox[217] = 229;
		this.InvSbox[218] = 122;
		this.InvSbox[219] = 159;
		this.InvSbox[220] = 147;
		this.InvSbox[221] = 201;
		this.InvSbox[222] = 156;
		this.InvSbox[223] = 239;
		this.InvSbox[224] = 160;
		this.InvSbox[225] = 224;
		this.InvSbox[226] = 59;
		this.InvSbox[227] = 77;
		this.InvSbox[228] = 174;
		this.InvSbox[229] = 42;
		this.InvSbox[230] = 245;
		this.InvSbox[231] = 176;
		this.InvSbox[232] = 200;
		this.InvSbox[233] = 235;
		this.InvSbox[234] = 187;
		this.InvSbox[235] = 60;
		this.InvSbox[236] = 131;
		this.InvSbox[237] = 83;
		this.InvSbox[238] = 153;
		this.InvSbox[239] = 97;
		this.InvSbox[240] = 23;
		this.InvSbox[241] = 43;
		this.InvSbox[242] = 4;
		this.InvSbox[243] = 126;
		this.InvSbox[244] = 186;
		this.InvSbox[245] = 119;
		this.InvSbox[246] = 214;
		this.InvSbox[247] = 38;
		this.InvSbox[248] = 225;
		this.InvSbox[249] = 105;
		this.InvSbox[250] = 20;
		this.InvSbox[251] = 99;
		this.InvSbox[252] = 85;
		this.InvSbox[253] = 33;
		this.InvSbox[254] = 12;
		this.InvSbox[255] = 125;

		// Eleven keys are needed: one added before the first round and one for each of the ten
		// rounds. The array must exist before KeyExpansion writes into it.
		this.roundKeys = new int[11][4][4];
		// The key is encoded as UTF-8 before Arrays.copyOf cuts it, so the cut can split a
		// multi-byte character. Two keys that share their first 16 bytes give the same round keys.
		KeyExpansion(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
	}

	/**
	 * Empty text gives an empty result, because strToUChar returns no blocks. Otherwise the hex is
	 * twice the padded length: 5 bytes of text fill one 16-byte block and become 32 hex
	 * characters.
	 */
	public String Cipher(String input) {
		int[] output = Cipher(strToUChar(input));

		return ucharToHex(output);
	}

	/**
	 * Expects hex in the form Cipher(String) produces. The result ends at the first zero byte of
	 * the decrypted data, which drops the padding but also cuts text that itself contains a zero
	 * character.
	 */
	public String InvCipher(String input) {
		int[] output = InvCipher(hexToUChar(input));
		return ucharToStr(output);
	}

	/**
	 * Encrypts each 16-byte block on its own with the same round keys, so equal plaintext blocks
	 * give equal ciphertext blocks. input.length must be a multiple of 16, or the copy loop reads
	 * past the end; strToUChar pads to ensure this.
	 */
	private int[] Cipher(int[] input) {
		int[] output = new int[input.length];
		for (int i = 0; i < input.length; i += 16) {
			int[] tmpIn = new int[16];
			for(int tmp = 0; tmp < 16; tmp ++){
				tmpIn[tmp] = input[i + tmp];
			}
			int[] cipherBlock = Cipher16(tmpIn);
			for(int j = 0; j < 16; j ++){
				output[i + j] = cipherBlock[j];
			}
		}
		return output;
	}

	/**
	 * Mirrors Cipher(int[]), with InvCipher16 applied to each block. hexToUChar pads its result to
	 * a multiple of 16, so every block is complete.
	 */
	private int[] InvCipher(int[] input) {
		int[] output = new int[input.length];
		for (int i = 0; i < input.length; i += 16) {
			int[] tmpIn = new int[16];
			for(int tmp = 0; tmp < 16; tmp ++){
				tmpIn[tmp] = input[i + tmp];
			}
			int[] cipherBlock = InvCipher16(tmpIn);
			for(int j = 0; j < 16; j ++){
				output[i + j] = cipherBlock[j];
			}
		}
		return output;
	}

	// Derives the 11 round keys of AES-128 from the first 16 key bytes (a shorter key is padded with zeros).
	private void KeyExpansion(byte[] key) {
		// Each rc entry is the previous one multiplied by 2 in GF(2^8). Doubling 128 gives 256,
		// which keeps 0 in eight bits and is reduced with 0x1b to 27; doubling that gives 54.
		// rc[round - 1] enters only the top row of each round's first column.
		int[] rc = { 1, 2, 4, 8, 16, 32, 64, 128, 27, 54 };

		// Fills round key 0 column by column: byte c*4+r goes to row r of column c, the same
		// layout Cipher16 uses for the state.
		for (int r = 0; r < 4; r ++) {
			for (int c = 0; c < 4; c ++) { 
		    	this.roundKeys[0][r][c] = key[(c * 4) + r] & 0xFF;
		    } 
		}

		for (int round = 1; round <= 10; round ++) {
			// Each new column j is the previous round's column j XOR t. For j > 0, t is the column
			// just built in this round; for j == 0, it is the previous round's last column after
			// rotation, substitution and the round constant.
			for (int j = 0; j < 4; j ++) {
				int[] t = new int[4];

				for (int r = 0; r < 4; r ++) {
					t[r] = (j != 0) ? this.roundKeys[round][r][j - 1] : this.roundKeys[round - 1][r][3];
				}

				if (j == 0) {
					// Saves the original top byte because the loop overwrites t[0] first. Rows 0
					// to 2 take the substituted byte from the row below (t[1], t[2] and t[3] are
					// still untouched when read), and row 3 takes the saved byte, giving a
					// one-step upward rotation combined with Sbox.
					int temp = t[0];
					for(int r = 0; r < 3; r ++){
						t[r] = this.Sbox[t[(r + 1) % 4]];
					}
					t[3] = this.Sbox[temp];
					t[0] = t[0] ^ rc[round - 1];
				}

				for (int r = 0; r < 4; r ++) {
					this.roundKeys[round][r][j] = (this.roundKeys[round - 1][r][j] ^ t[r]);
				}
			}
		}
	}

	/**
	 * Scans to the first zero so decrypted zero padding is dropped; if no zero is present, the
	 * whole array is used. Values above 127 narrow to negative bytes, which is the byte form UTF-8
	 * decoding expects.
	 */
	private String ucharToStr(int[] input) {
		int size = 0;
		for (; size < input.length; size ++) {
			if (input[size] == 0) {
				break;
			}
		}

		byte[] in = new byte[size];
		for (int i = 0; i < size; i ++) {
			in[i] = (byte) input[i];
		}

		return new String(in, StandardCharsets.UTF_8);
	}

	// Pads the input bytes with zeros up to a multiple of 16.
	private int[] strToUChar(String input) {
		byte[] in = input.getBytes(StandardCharsets.UTF_8); 
		// Rounds up to whole blocks. 20 bytes give 20/16 = 1, plus 1 for the remainder of 4, so
		// 32; exactly 16 bytes give 16 with no extra block; 0 bytes give 0.
		int size =  (in.length / 16 + (in.length % 16 != 0 ? 1 : 0)) * 16;

		int[] uch_input = new int[size];
		for (int i = 0; i < size; i ++) {
			if (i < in.length) {
				// Masking turns signed bytes into 0 to 255 so they can index Sbox; byte -61
				// becomes 195.
				uch_input[i] = in[i] & 0x000000FF;
			} else {
				uch_input[i] = 0;
			}
		}

		return uch_input;
	}

	/**
	 * Splits each value into two 4-bit halves, high half first, so 171 becomes "AB". Values must
	 * be 0 to 255 so that the high half stays within 0 to 15.
	 */
	private String ucharToHex(int[] input) {
		byte[] output = new byte[input.length * 2];

		for (int i = 0; i < input.length; i ++) {
			int high = (int) (input[i] >> 4);
			int low = (int) (input[i] & 0x0F);
			output[(i * 2) + 0] = valueToHexCh(high);
			output[(i * 2) + 1] = valueToHexCh(low);
		}

		return new String(output);
	}

	private int[] hexToUChar(String input) {
		// Two characters make one byte, and an odd final character is ignored because in.length /
		// 2 rounds down. The byte count is then rounded up to whole 16-byte blocks: 40 hex
		// characters give 20 bytes in a 32-entry array whose last 12 entries are zero.
		byte[] in = input.getBytes();
		int size = ((in.length / 2) / 16 + (((in.length / 2) % 16) != 0 ? 1 : 0)) * 16;

		int output[] = new int[size];

		for (int i = 0; i < size; i ++) {
			if (i < in.length / 2) {
				int high = ascillToValue(in[(i * 2) + 0]);
				int low = ascillToValue(in[(i * 2) + 1]);
				// Shifts the high digit four bits left and ORs in the low digit: "3F" gives (3 <<
				// 4) | 15 = 63.
				output[i] = (high << 4) | low;
			} else {
				output[i] = 0;
			}
		}

		return output;
	}

	/**
	 * Digits map to 0 to 9, and letters to their offset from 'a' or 'A' plus 10, so 'f' and 'F'
	 * give 15. Letters are accepted up to 'z'; any other character gives -1.
	 */
	private int ascillToValue(byte ch) {
		int result1 = -1;
		if ((ch >= '0') && (ch <= '9'))
			result1 = ch - '0';
		else if ((ch >= 'a') && (ch <= 'z'))
			result1 = ch - 'a' + 10;
		else if ((ch >= 'A') && (ch <= 'Z')) {
			result1 = ch - 'A' + 10;
		}
		return result1;
	}

	/**
	 * Returns '0' to '9' for 0 to 9 and uppercase 'A' to 'F' for 10 to 15; any other value returns
	 * byte 0.
	 */
	private byte valueToHexCh(int value) {
		byte result = 0;
		if ((value >= 0) && (value <= 9)) {
			result = (byte) (value + '0');
		} else if ((value >= 10) && (value <= 15)) {
			result = (byte) (value - 10 + 'A');
		}return result;
	}

	/**
	 * Input must hold exactly 16 values from 0 to 255. Byte c*4+r goes to row r, column c, so
	 * bytes 0 to 3 form the first column.
	 */
	private int[] Cipher16(int[] input) {
		int[][] state = new int[4][4];

		for(int r = 0; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				state[r][c] = input[(c * 4) + r];
			}
		}
		
		AddRoundKey(state, this.roundKeys[0]);

		// Runs ten rounds. The tenth skips MixColumns, which is why InvCipher16 has no
		// InvMixColumns after removing key 0.
		for (int round = 1; round < 11; round++) {
			SubBytes(state);
			ShiftRows(state);
			if (round < 10) {
				MixColumns(state);
			}
			AddRoundKey(state, this.roundKeys[round]);
		}

		// Writes the state back in the same column-by-column order it was read.
		int[] result = new int[16];
		for(int r = 0; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				result[(c * 4) + r] = state[r][c];
			}
		}
		return result;
	}

	/**
	 * Undoes Cipher16 by running the inverse steps in reverse order, with round keys taken from 10
	 * down to 0.
	 */
	private int[] InvCipher16(int[] input) {
		int[][] state = new int[4][4];

		for(int r = 0; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				state[r][c] = input[(c * 4) + r];
			}
		}


		AddRoundKey(state, this.roundKeys[10]);

		// The pass using key k undoes the shift and substitution of forward round k+1, removes key
		// k, then undoes the MixColumns of forward round k. At k = 0 there is no MixColumns to
		// undo, only the first key addition.
		for (int round = 9; round >= 0; round--) {
			InvShiftRows(state);
			InvSubBytes(state);
			AddRoundKey(state, this.roundKeys[round]);		
			if (round != 0) {
				InvMixColumns(state);
			}
		}

		int[] result = new int[16];
		for(int r = 0; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				result[(c * 4) + r] = state[r][c];
			}
		}

		return result;
	}

	/**
	 * XOR is its own inverse, so this one step adds a key in Cipher16 and removes it in
	 * InvCipher16.
	 */
	private void AddRoundKey(int[][] state, int[][] k) {
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				state[r][c] = state[r][c] ^ k[r][c];
			}
		}
	}

	/**
	 * Entries must be 0 to 255 to index Sbox; each step keeps them in that range when the input
	 * is.
	 */
	private void SubBytes(int[][] state)
	{
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				state[r][c] = Sbox[state[r][c]];
			}
		}
	}

	/**
	 * Rotates row r left by r places, so row 1 [a, b, c, d] becomes [b, c, d, a] and row 0 is
	 * copied unchanged. The temporary row is needed because writing state[r] in place would read
	 * values already overwritten.
	 */
	private void ShiftRows(int[][] state) {
		int[] t = new int[4];
		for(int r = 0; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				t[c] = state[r][(c + r)% 4];
			}
			for(int c = 0; c < 4; c ++){
				state[r][c] = t[c];
			}
		}
	}
	
	// Multiplication in GF(2^8); only the low four bits of factor are used.
	private int FFmul(int factor, int value) {
		int res = 0;
		int[] bw = new int[4];

		// bw[i] holds value times 2^i. Each doubling shifts left, keeps eight bits and XORs 0x1b
		// when the bit shifted out was set; for value 0x80, bw[1] = 0x00 ^ 0x1b = 0x1b. value must
		// fit in eight bits, since bw[0] is not masked.
		bw[0] = value;
		for (int i = 1; i < 4; i ++) {
			bw[i] = (bw[i - 1] << 1) & 0xFF;
			if ((bw[i - 1] & 0x80) != 0) {
				bw[i] = bw[i] ^ 0x1b;
			}
		}

		// The product is the XOR of the powers picked by the bits of factor. Factor 3 is bits 0
		// and 1, so FFmul(3, 0x80) = 0x80 ^ 0x1b = 0x9b. Every factor passed in is at most 0x0e,
		// so four powers are enough.
		for (int i = 0; i < 4; i ++) {
			if (((factor >> i) & 1) != 0) {
				res ^= bw[i];
			}
		}

		return res;
	}

	/**
	 * Each new byte of a column combines all four old bytes with factors 2, 3, 1, 1, rotated per
	 * row. The old column is copied to t first because updating in place would feed new bytes into
	 * later rows.
	 */
	private void MixColumns(int[][] state) {
		int[] t = new int[4];
		for (int c = 0; c < 4; c ++) {
			for(int r = 0; r < 4; r ++){
				t[r] = state[r][c];
			}
			for(int r = 0; r < 4; r ++){
				state[r][c] = FFmul(2, t[r]) ^ FFmul(3, t[(r + 1) % 4]) ^ FFmul(1, t[(r + 2) % 4]) ^ FFmul(1, t[(r + 3) % 4]);
			}
		}
	}
	
	/**
	 * Maps each byte back through InvSbox, undoing SubBytes.
	 */
	private void InvSubBytes(int[][] state) {
		for (int r = 0; r < 4; r ++) {
			for (int c = 0; c < 4; c ++) {
				state[r][c] = InvSbox[state[r][c]];
			}
		}
	}
	
	/**
	 * Rotates row r right by r places, undoing ShiftRows. For row 1 [b, c, d, a], column 0 reads
	 * index (0 - 1 + 4) % 4 = 3, giving [a, b, c, d]; the + 4 keeps the index from going negative.
	 * Row 0 is skipped because it never moves.
	 */
	private void InvShiftRows(int[][] state) {
		int[] t = new int[4];
		for(int r = 1; r < 4; r ++){
			for(int c = 0; c < 4; c ++){
				t[c] = state[r][(c - r + 4)% 4];
			}
			for(int c = 0; c < 4; c ++){
				state[r][c] = t[c];
			}
		}
	}
	/**
	 * Uses factors 0x0e, 0x0b, 0x0d and 0x09 in the same rotated pattern as MixColumns, and
	 * returns a mixed column to its original bytes. Like MixColumns, it reads from the copy in t.
	 */
	private void InvMixColumns(int[][] state) {
		int[] t = new int[4];
		for (int c = 0; c < 4; c ++) {
			for(int r = 0; r < 4; r ++){
				t[r] = state[r][c];
			}
			for(int r = 0; r < 4; r ++){
				state[r][c] = 
					FFmul(0x0e, t[r])
					^ FFmul(0x0b, t[(r + 1) % 4])
					^ FFmul(0x0d, t[(r + 2) % 4])
					^ FFmul(0x09, t[(r + 3) % 4]);
			}
		}
	}

}
