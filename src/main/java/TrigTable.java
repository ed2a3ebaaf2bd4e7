/**
 * Gives integer sine and cosine for whole degrees, using a 91-entry quarter-wave table scaled so
 * that 256 stands for 1. It also provides an in-place descending sort. sin folds any angle into 0
 * to 90 by quadrant and reapplies the sign, and cos shifts by 90 degrees and reuses sin. The
 * static block fills the table once, when the class loads.
 */
public final class TrigTable {
   // sin(0..90度) * 256
   private static final short[] sineTable;

   public static final int sin(int angle) {
      // The sign is taken before folding. Java's % keeps the sign of the dividend, so abs then
      // gives 0 to 359. For example, -200 gives sign -1 and angle 200, which lands in the third
      // quadrant: -table[20] * -1 = 87.
      int sign = angle < 0 ? -1 : 1;
      angle = Math.abs(angle % 360);
      if(angle <= 90) {
         return sineTable[angle] * sign;
      } else if(angle <= 180) {
         return sineTable[180 - angle] * sign;
      } else {
         // The third and fourth quadrants mirror the first two with the sign flipped. For example,
         // 300 returns -table[60] times the sign.
         return angle <= 270?-sineTable[angle - 180] * sign:-sineTable[360 - angle] * sign;
      }
   }

   public static final int cos(int angle) {
      return sin(angle + 90);
   }

   public static final void sortDescending(int[] values, int last) {
      // This is a bubble sort: each pass carries the smallest remaining value down to index last.
      // For {3,7,5}, the first pass gives {7,3,5} and then {7,5,3}.
      for(last = values.length - 1; last >= 0; --last) {
         for(int j = 0; j < last; ++j) {
            if(values[j] < values[j + 1]) {
               int tmp = values[j];
               values[j] = values[j + 1];
               values[j + 1] = tmp;
            }
         }
      }
   }

   static {
      short[] table = new short[91];
      table[1] = 4;
      table[2] = 8;
      table[3] = 13;
      table[4] = 17;
      table[5] = 22;
      table[6] = 26;
      table[7] = 31;
      table[8] = 35;
      table[9] = 40;
      table[10] = 44;
      table[11] = 48;
      table[12] = 53;
      table[13] = 57;
      table[14] = 61;
      table[15] = 66;
      table[16] = 70;
      table[17] = 74;
      table[18] = 79;
      table[19] = 83;
      table[20] = 87;
      table[21] = 91;
      table[22] = 95;
      table[23] = 100;
      table[24] = 104;
      table[25] = 108;
      table[26] = 112;
      table[27] = 116;
      table[28] = 120;
      table[29] = 124;
      table[30] = 127;
      table[31] = 131;
      table[32] = 135;
      table[33] = 139;
      table[34] = 143;
      table[35] = 146;
      table[36] = 150;
      table[37] = 154;
      table[38] = 157;
      table[39] = 161;
      table[40] = 164;
      table[41] = 167;
      table[42] = 171;
      table[43] = 174;
      table[44] = 177;
      table[45] = 181;
      table[46] = 184;
      table[47] = 187;
      table[48] = 190;
      table[49] = 193;
      table[50] = 196;
      table[51] = 198;
      table[52] = 201;
      table[53] = 204;
      table[54] = 207;
      table[55] = 209;
      table[56] = 212;
      table[57] = 214;
      table[58] = 217;
      table[59] = 219;
      table[60] = 221;
      table[61] = 223;
      table[62] = 226;
      table[63] = 228;
      table[64] = 230;
      table[65] = 232;
      table[66] = 233;
      table[67] = 235;
      table[68] = 237;
      table[69] = 238;
      table[70] = 240;
      table[71] = 242;
      table[72] = 243;
      table[73] = 244;
      table[74] = 246;
      table[75] = 247;
      table[76] = 248;
      table[77] = 249;
      table[78] = 250;
      table[79] = 251;
      table[80] = 252;
      table[81] = 252;
      table[82] = 253;
      table[83] = 254;
      table[84] = 254;
      table[85] = 255;
      table[86] = 255;
      table[87] = 255;
      table[88] = 255;
      table[89] = 255;
      table[90] = 256;
      sineTable = table;
   }
}
