/*
 * Decodes a grid of modules into bytes. decode strips the two-module border around each data
 * region into a ModuleGrid. readModules walks that grid diagonally and packs each 8-module shape
 * into a codeword. Each interleaved block then goes through Reed-Solomon correction in
 * correctErrors, and decodeBytes reads the corrected data codewords through a mode state machine
 * into result.bytes. The ModuleGrid arrays are the CodecTables arrays themselves and are
 * overwritten during a call, with every read module set to -2. A GaloisField is built fresh for
 * each block, and a ModeState for each decodeBytes call.
 */
package unnamed;

public class QrDecoder {
    /**
     * NULL_MODE is the ASCII-mode codeword that decodeBytes skips without output; ONE serves as
     * the value 1 for flags, substates and counts.
     */
    private final int NULL_MODE             = 0;
    private final int ONE                   = 1;
    private final int VERSION_BITS_LIMIT    = 30;
    /**
     * MAX_CAPACITY sizes the Reed-Solomon work arrays, which hold MAX_CAPACITY + 1 entries, and
     * bounds the erasure count, degrees and indices checked in correctErrors, computeSyndromes and
     * findErrorLocator.
     */
    private final int MAX_CAPACITY          = 68;
    private final int MAX_BIT_COUNT         = 301;

    /**
     * Codeword values that decodeBytes recognises in ASCII mode: PAD ends decoding, the latches
     * change mode, and the others emit fixed sequences, read extra codewords or set a shift.
     */
    private final int PAD                   = 129;
    private final int LATCH_C40             = 230;
    private final int LATCH_BASE256         = 231;
    private final int FNC1                  = 232;
    private final int STRUCTURED_APPEND     = 233;
    private final int UPPER_SHIFT           = 235;
    private final int MACRO_05              = 236;
    private final int MACRO_06              = 237;
    private final int LATCH_X12             = 238;
    private final int LATCH_TEXT            = 239;
    private final int LATCH_EDIFACT         = 240;
    private final int ECI                   = 241;

    /**
     * UNLATCH returns C40, Text and X12 to ASCII, but only when it is the first codeword of a
     * pair.
     */
    private final int UNLATCH               = 254;
    private final int ALPHA_BASE            = 31;
    /**
     * MAX_CODEWORDS caps the output limit in decodeBytes, however large result.length is.
     */
    private final int MAX_CODEWORDS         = 3167;
    private final int ALPHA_SHIFT           = 29;
    private final int ALPHA_LIMIT           = 30;
    private final int SIZE_FOUR             = 4;

    /**
     * After the first ECI, every backslash written to the output is doubled so that the
     * backslash-and-six-digit ECI escapes can be told apart from data.
     */
    private final int BACKSLASH             = 92;
    /**
     * Base 256 run length used when the length byte is 0, so the run continues until the codewords
     * end.
     */
    private final int MAX_RUN               = 1500;

    /**
     * Mode identifiers for the decodeBytes state machine; MODE_ASCII is the starting mode and the
     * mode every unlatch returns to.
     */
    private final int MODE_ASCII            = 1;
    private final int MODE_C40              = 2;
    private final int MODE_TEXT             = 3;
    private final int MODE_X12              = 4;
    private final int MODE_EDIFACT          = 5;
    private final int MODE_BASE256          = 6;
    /**
     * Lowest of the codewords 130 to 229, each of which emits a pair of decimal digits.
     */
    private final int DIGIT_PAIRS           = 130;

    /**
     * Negative markers returned by the table lookups. -1 to -3 select shift sets 1 to 3 by
     * negation, -4 sets the upper shift, and -9 marks an index with no character. Callers write
     * only non-negative results.
     */
    final private int SHIFT_1               = -1;
    final private int SHIFT_2               = -2;
    final private int SHIFT_3               = -3;
    final private int SHIFT_UPPER           = -4;
    final private int UNMAPPED              = -9;

    /**
     * Created lazily by getInstance; every other field is a final constant, so all state for a
     * decode lives in locals and the objects passed in.
     */
    private static QrDecoder instance;

    private QrDecoder() {

    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static QrDecoder getInstance() {
        if (instance == null) {
            instance = new QrDecoder();
        }
        return instance;
    }

    /* Galois field arithmetic through the log/antilog tables */
    private short gfMultiply(GaloisField gf, int a, int b) { /* a * b */
        // Multiplies by adding logs. exp is filled twice over, so a sum of two logs of non-zero
        // values (at most 508) needs no modulo. A zero operand has log 511, which sends the index
        // into the zeroed tail and gives 0. Example: 2 * 4 gives log 1 + log 2 = 3, and exp[3] =
        // 8.
        return gf.exp[gf.log[a] + gf.log[b]];
    }

    private short gfDivide(GaloisField gf, int a, int b) { /* a / b */
        // The added 255 keeps the index non-negative for any non-zero b. A zero a (log 511) lands
        // at 512 or above and yields 0.
        return gf.exp[gf.log[a] + 255 - gf.log[b]];
    }


    /**
     * Decodes a symbol grid.
     *
     * @param grid   input symbol grid
     * @param result receives the decoded text and the structured append info
     * @return 1: symbol decoded; 0 or negative: symbol could not be decoded
     */
    public short decode(SymbolGrid grid, DecodeResult result) {
        short i = 0, j = 0;
        short codewords = 0, ecclevel = 0;
        short x0 = 0, y0 = 0;
        short nbytes = 0;

        // Size table of triplets (module count, data codewords, error correction codewords),
        // scanned below by the stripped grid's module count.
        short[] ecctable = CodecTables.blockTable;

        ModuleGrid modulegrid = new ModuleGrid();

        // Single-symbol defaults (count 1, index 0, id 0), kept unless decodeBytes meets a
        // structured append codeword.
        result.structuredCount = ONE;
        result.structuredIndex = 0;
        result.structuredId = 0;

        // An odd row count is rejected with 0 before any work is done.
        if ((grid.height & 1) == 1) { /* Check row count is even */
            return 0;
        }

        // Holds one block's data and error correction codewords. The block count chosen below
        // keeps each block at or below 255 for totals up to 2040, which is the most a GF(256)
        // Reed-Solomon block can carry.
        short[] data = new short[255];

        // These are the CodecTables arrays themselves, not copies, so the module copy, the -2 read
        // marks and the corrected codewords are all written into them.
        modulegrid.cells = CodecTables.template; /* modules */
        modulegrid.codewords = CodecTables.codewordOrder; /* codewords in reading order */

        int regionsX;
        short regionWidth;
        int regionsY;
        short regionHeight;
        // For square symbols, the width thresholds pick regions per side, and each region loses
        // two border modules. Example: width 24 gives 1 region of 22, so the grid is 22x22. Width
        // 64 gives 4 regions of (64 - 8) / 4 = 14, so the grid is 56x56.
        if (grid.width == grid.height) { /* square symbol */
            regionsX = 1;
            if (grid.width > 104) {
                regionsX = 6;
            } else if (grid.width > 52) {
                regionsX = 4;
            } else if (grid.width > 26) {
                regionsX = 2;
            }
            regionWidth = (short) ((grid.width - regionsX * 2) / regionsX);
            regionsY = regionsX;
            regionHeight = regionWidth;
        } else { /* rectangular symbol */
            // Rectangular symbols split only horizontally and keep one region row. Example: width
            // 32 and height 14 give 2 regions of (32 - 4) / 2 = 14, and 12 rows, so the grid is
            // 12x28.
            regionsX = 1;
            if (grid.width > 26) {
                regionsX = 2;
            }
            regionWidth = (short) ((grid.width - regionsX * 2) / regionsX);
            regionsY = 1;
            regionHeight = (short) (grid.height - 2);
        }
        /* copy the data regions, skipping the two-module borders around each region */
        y0 = 1;
        // Starting at (1,1) skips the outer border. After each region's columns, x0 += 2 steps
        // over the border pair between regions. After each region row, y0 += 2 does the same
        // vertically. Cells are filled row by row across the whole stripped grid.
        for (short regionY = 0; regionY < regionsY; regionY++) {
            for (short row = 0; row < regionHeight; row++) {
                x0 = 1;
                for (short regionX = 0; regionX < regionsX; regionX++) {
                    for (short col = 0; col < regionWidth; col++) {
                        short index = (short) (y0 * grid.width + x0);

                        // Copying stops with 0 once 17424 cells have been written.
                        if (nbytes >= (17424)) {
                            return 0;
                        }

                        modulegrid.cells[nbytes++] = (short) grid.cells[index];
                        x0++;
                    }
                    x0 += 2;
                }
                y0++;
            }
            y0 += 2;
        }
        // These dimensions drive the diagonal walk in readModules and the wrap rules in
        // readModule.
        modulegrid.rows = (short) (regionsY * regionHeight);
        modulegrid.cols = (short) (regionsX * regionWidth);

        /* read raw codewords and error correct per block */

        if (readModules(modulegrid) < 0) {
            return 0;
        }
        // nbytes now holds the stripped module count used as the size table key. Example: a 22x22
        // grid gives 484.
        nbytes = (short) (modulegrid.rows * modulegrid.cols);

        // Linear search of the 30 triplets. If the loop runs out with i == 90, no size matched and
        // the symbol is rejected.
        for (i = 0; i < 30 * 3; i += 3) {
            if (nbytes == ecctable[i]) {
                codewords = ecctable[i + 1];
                ecclevel = ecctable[i + 2];
                break;
            }
        }
        if (i == 30 * 3) {
            return 0;
        }

        // The total codeword count sets how many interleaved blocks there are. Example: 600 total
        // codewords fall in the 511 to 1020 band, so there are 4 blocks.
        i = (short) (codewords + ecclevel);
        short blocks;
        if (i <= 255) {
            blocks = 1;
        } else if (i <= 510) {
            blocks = 2;
        } else if (i <= 1020) {
            blocks = 4;
        } else if (i <= 1530) {
            blocks = 6;
        } else if (i <= 2040) {
            blocks = 8;
        } else {
            blocks = 10;
        }
        // De-interleaves: block i takes every blocks-th codeword starting at i, first from the
        // data part and then from the error correction part, which starts at offset codewords.
        // Example: with 2 blocks and 10 data codewords, block 0 takes 0,2,4,6,8 and block 1 takes
        // 1,3,5,7,9. When the count does not divide evenly, the earlier blocks take one more.
        for (i = 0; i < blocks; i++) {
            short dataCount;
            for (j = 0; j * blocks + i < codewords; j++) {
                data[j] = modulegrid.codewords[j * blocks + i];
            }
            dataCount = j;
            for (j = 0; j * blocks + i < ecclevel; j++) {
                data[j + dataCount] = modulegrid.codewords[j * blocks + i + codewords];
            }
            // Each block carries ecclevel / blocks check codewords. A status of 0 or less from any
            // block abandons the whole decode and is returned unchanged.
            short status = correctErrors(data, (short) (dataCount + j), (short) (ecclevel / blocks));
            if (status <= 0) {
                return status;
            }
            // Corrected values go back to the same interleaved positions, so decodeBytes reads a
            // corrected stream in reading order.
            for (j = 0; j * blocks + i < codewords; j++) {
                modulegrid.codewords[j * blocks + i] = data[j];
            }
            dataCount = j;
            for (j = 0; j * blocks + i < ecclevel; j++) {
                modulegrid.codewords[j * blocks + i + codewords] = data[j + dataCount];
            }
        }
        /* decode data codewords in modes etc */

        decodeBytes(codewords, modulegrid.codewords, result);

        // Reached only after every block passes correction; decodeBytes reports its output only
        // through result.length.
        return 1;
    }

    /* Read mode, length and data from codeword stream */
    private void decodeBytes(short codewordCount, short[] codewords, DecodeResult result) {
        // Interprets the data codewords as a mode-switched stream and writes bytes to
        // result.bytes. codewordCount is the number of data codewords. On entry result.length is the
        // buffer size; on exit it is the count written.
        short i = 0, j = 0, k = 0;
        // longdata carries the partial value between codewords of a C40, Text, X12 or EDIFACT
        // group; prev is the combined 16-bit pair value.
        int longdata = 0, prev = 0;
        // substate is the position inside the current group. In Base 256, 1 means the next
        // codeword is the length and 2 means a second length codeword follows.
        int mode = MODE_ASCII, substate = 0;
        short codeword = 0, dlen = 0;
        short pendingA = 0, pendingB = 0;
        // Set by a macro header so that the end of decoding appends the trailer bytes.
        int pendingN = 0;
        // backslash becomes 1 at the first ECI and turns on backslash doubling from then on;
        // avance indexes the six ECI digits.
        int avance = 0, backslash = 0;
        long first = 0;
        // ModeState carries the one-value shift and the upper shift across codewords and between
        // the map calls.
        ModeState modo = new ModeState();

        short pos = 0;

        // Writing stops when pos reaches limit, which leaves one slot so the first trailer byte
        // still fits after the data has filled up to limit.
        int limit = result.length - 1;

        if (limit >= MAX_CODEWORDS) {
            limit = MAX_CODEWORDS;
        }

        // One entry per base-40 value 0 to 39.
        modo.upperTable = new short[40];
        modo.punctTable = new short[40];
        modo.byteTable = new short[40];

        /* Punctuation Table */
        modo.punctTable[0]  = 33;
        // Byte values for shift set 2 in C40 and Text, indexed by the base-40 value.
        modo.punctTable[1]  = 34;
        modo.punctTable[2]  = 35;
        modo.punctTable[3]  = 36;
        modo.punctTable[4]  = 37;
        modo.punctTable[5]  = 38;
        modo.punctTable[6]  = 39;
        modo.punctTable[7]  = 40;
        modo.punctTable[8]  = 41;
        modo.punctTable[9]  = 42;
        modo.punctTable[10] = 43;
        modo.punctTable[11] = 44;
        modo.punctTable[12] = 45;
        modo.punctTable[13] = 46;
        modo.punctTable[14] = 47;
        modo.punctTable[15] = 58;
        modo.punctTable[16] = 59;
        modo.punctTable[17] = 60;
        modo.punctTable[18] = 61;
        modo.punctTable[19] = 62;
        modo.punctTable[20] = 63;
        modo.punctTable[21] = 64;
        modo.punctTable[22] = 91;
        modo.punctTable[23] = 92;
        modo.punctTable[24] = 93;
        modo.punctTable[25] = 94;
        modo.punctTable[26] = 95;
        modo.punctTable[27] = 29; /* GS */
        // Indices 28, 29 and 31 to 39 give UNMAPPED, so those values emit nothing. Index 30 sets
        // the upper shift for the next character.
        modo.punctTable[28] = UNMAPPED;
        modo.punctTable[29] = UNMAPPED;
        modo.punctTable[30] = SHIFT_UPPER; /* upper shift */
        modo.punctTable[31] = UNMAPPED;
        modo.punctTable[32] = UNMAPPED;
        modo.punctTable[33] = UNMAPPED;
        modo.punctTable[34] = UNMAPPED;
        modo.punctTable[35] = UNMAPPED;
        modo.punctTable[36] = UNMAPPED;
        modo.punctTable[37] = UNMAPPED;
        modo.punctTable[38] = UNMAPPED;
        modo.punctTable[39] = UNMAPPED;

        /* Upper Alphanumeric Table, negative values are shifts */
        modo.upperTable[0]  = SHIFT_1;
        // Entries 0 to 2 are the markers that mapCharacter negates into modo.shift values 1 to 3.
        modo.upperTable[1]  = SHIFT_2;
        modo.upperTable[2]  = SHIFT_3;
        modo.upperTable[3]  = 32;
        modo.upperTable[4]  = 48;
        modo.upperTable[5]  = 49;
        modo.upperTable[6]  = 50;
        modo.upperTable[7]  = 51;
        modo.upperTable[8]  = 52;
        modo.upperTable[9]  = 53;
        modo.upperTable[10] = 54;
        modo.upperTable[11] = 55;
        modo.upperTable[12] = 56;
        modo.upperTable[13] = 57;
        modo.upperTable[14] = 65;
        modo.upperTable[15] = 66;
        modo.upperTable[16] = 67;
        modo.upperTable[17] = 68;
        modo.upperTable[18] = 69;
        modo.upperTable[19] = 70;
        modo.upperTable[20] = 71;
        modo.upperTable[21] = 72;
        modo.upperTable[22] = 73;
        modo.upperTable[23] = 74;
        modo.upperTable[24] = 75;
        modo.upperTable[25] = 76;
        modo.upperTable[26] = 77;
        modo.upperTable[27] = 78;
        modo.upperTable[28] = 79;
        modo.upperTable[29] = 80;
        modo.upperTable[30] = 81;
        modo.upperTable[31] = 82;
        modo.upperTable[32] = 83;
        modo.upperTable[33] = 84;
        modo.upperTable[34] = 85;
        modo.upperTable[35] = 86;
        modo.upperTable[36] = 87;
        modo.upperTable[37] = 88;
        modo.upperTable[38] = 89;
        modo.upperTable[39] = 90;

        /* Byte Table */
        modo.byteTable[0]  = 13;
        // byteTable matches upperTable at entries 3 to 39 and holds plain bytes at 0 to 2 instead
        // of shift markers, so X12 values never change a shift.
        modo.byteTable[1]  = 42;
        modo.byteTable[2]  = 62;
        modo.byteTable[3]  = 32;
        modo.byteTable[4]  = 48;
        modo.byteTable[5]  = 49;
        modo.byteTable[6]  = 50;
        modo.byteTable[7]  = 51;
        modo.byteTable[8]  = 52;
        modo.byteTable[9]  = 53;
        modo.byteTable[10] = 54;
        modo.byteTable[11] = 55;
        modo.byteTable[12] = 56;
        modo.byteTable[13] = 57;
        modo.byteTable[14] = 65;
        modo.byteTable[15] = 66;
        modo.byteTable[16] = 67;
        modo.byteTable[17] = 68;
        modo.byteTable[18] = 69;
        modo.byteTable[19] = 70;
        modo.byteTable[20] = 71;
        modo.byteTable[21] = 72;
        modo.byteTable[22] = 73;
        modo.byteTable[23] = 74;
        modo.byteTable[24] = 75;
        modo.byteTable[25] = 76;
        modo.byteTable[26] = 77;
        modo.byteTable[27] = 78;
        modo.byteTable[28] = 79;
        modo.byteTable[29] = 80;
        modo.byteTable[30] = 81;
        modo.byteTable[31] = 82;
        modo.byteTable[32] = 83;
        modo.byteTable[33] = 84;
        modo.byteTable[34] = 85;
        modo.byteTable[35] = 86;
        modo.byteTable[36] = 87;
        modo.byteTable[37] = 88;
        modo.byteTable[38] = 89;
        modo.byteTable[39] = 90;

        // The upper shift starts cleared. modo.shift is reset on each C40 or Text latch.
        modo.upperShift = 0;

        /* Decode Data Codewords */
        for (i = 0; i < codewordCount; i++) {
            /* check last codeword handling */
            if (i == codewordCount - 1) { /* last codeword */
                // When the final codeword arrives at the start of a group in C40, Text, X12 or
                // EDIFACT, it is decoded as ASCII, so a symbol can end those modes without an
                // unlatch.
                if ((mode == MODE_C40) || (mode == MODE_TEXT) || (mode == MODE_X12) || (mode == MODE_EDIFACT)) { /* unlatch not required */
                    if (substate == 0) {
                        mode = MODE_ASCII;
                    }
                }
            }
            // EDIFACT also falls back to ASCII with two codewords left at a group start, so both
            // are read as ASCII.
            if (i == codewordCount - 2) { /* one before the last codeword */
                if (mode == MODE_EDIFACT) { /* unlatch not required */
                    if (substate == 0) {
                        mode = MODE_ASCII;
                    }
                }
            }
            // Read after the fallbacks above, so a mode switched there applies to this codeword.
            codeword = codewords[i];
            if (mode == MODE_ASCII) { /* ASCII data */
                // C40 and Text latches clear modo.shift. X12 and EDIFACT leave it alone, since
                // their decoding never reads it.
                if (codeword == LATCH_C40) { /* latch to C40 */
                    mode = MODE_C40;
                    modo.shift = 0;
                    substate = 0;
                    continue;
                }
                if (codeword == LATCH_TEXT) { /* latch to Text */
                    mode = MODE_TEXT;
                    modo.shift = 0;
                    substate = 0;
                    continue;
                }
                if (codeword == LATCH_X12) { /* latch to X12 */
                    mode = MODE_X12;
                    substate = 0;
                    continue;
                }

                if (codeword == LATCH_EDIFACT) { /* latch to EDIFACT */
                    mode = MODE_EDIFACT;
                    substate = 0;
                    continue;
                }
                // Substate ONE makes the next codeword, after derandomising, the run length.
                if (codeword == LATCH_BASE256) { /* latch to Base 256, next codeword is the length */
                    mode = MODE_BASE256;
                    substate = ONE;
                    continue;
                }
                // Example: codeword 172 gives 42, which writes 48 + 4 and then 48 + 2, the digits
                // '4' and '2'. A pos equal to limit breaks out of the loop, so the trailer and
                // result.length are still handled.
                if ((codeword >= DIGIT_PAIRS) && (codeword <= 229)) { /* digit pairs */
                    codeword = (short) (codeword - DIGIT_PAIRS);
                    result.bytes[pos++] = (short) (48 + (codeword / 10));
                    if (pos == limit) {
                        break;
                    }
                    if (pos > limit) {
                        return;
                    }
                    result.bytes[pos++] = (short) (48 + (codeword % 10));
                    if (pos == limit) {
                        break;
                    }
                    continue;
                }
                // Needs three following codewords, or decoding stops. Example: 233, 1, 2, 0x3D
                // gives id 0x0102 = 258, index 3 and count (0xD ^ 0xF) + 2 = 4.
                if (codeword == STRUCTURED_APPEND) { /* Structured append info */
                    if (i + 3 >= codewordCount) {
                        break;
                    }
                    result.structuredId = (short) ((codewords[i + 1] << 8) | codewords[i + 2]);
                    result.structuredIndex = (short) (codewords[i + 3] >> 4);
                    result.structuredCount = (short) (((codewords[i + 3] & 0x0F) ^ 0x0F) + 2);
                    i += 3;
                    continue;
                }
                // FNC1 is written as byte 29 and changes no mode.
                if (codeword == FNC1) { /* FNC1, output as GS */
                    result.bytes[pos++] = 29;
                    if (pos == limit) {
                        break;
                    }
                    continue;
                }
                if (codeword == ECI) { /* ECI */
                    // Happens only on the first ECI: existing output is shifted right to make room
                    // for a three-byte prefix, and each earlier backslash is doubled.
                    if (backslash == 0) {
                        /* On the first ECI, escape existing backslashes and prefix the symbology identifier */
                        backslash = ONE;
                        k = 0;
                        for (j = 0; j < pos; j++) {
                            if (result.bytes[j] == BACKSLASH) {
                                k++;
                            }
                        }

                        // There must be room for the prefix and the extra backslashes, or decoding
                        // stops.
                        if (pos + 3 + k >= limit) {
                            break;
                        }

                        // Copies from the end backwards so no byte is overwritten before it is
                        // moved. Example: "A\" with pos 2 and k 1 gives dest 5: the backslash goes
                        // to 5 and 4, 'A' to 3, the prefix to 0 to 2, and pos becomes 6.
                        short dest = (short) (k + pos - 1 + 3);
                        short last = dest;
                        for (j = (short) (pos - 1); j >= 0; j--) {
                            result.bytes[dest--] = result.bytes[j];
                            if (result.bytes[j] == BACKSLASH) {
                                result.bytes[dest--] = result.bytes[j];
                            }
                        }
                        result.bytes[0] = ']';
                        result.bytes[1] = 'd';
                        result.bytes[2] = '4';
                        pos = (short) (last + 1);
                    }
                    // Room is reserved for the backslash and six digits written below without
                    // further limit checks.
                    if (pos + 7 >= limit) {
                        break;
                    }

                    i++;
                    if (i >= codewordCount) {
                        break;
                    }
                    short value = codewords[i];
                    // One codeword up to 127 gives value - 1. Example: 5 gives ECI 4.
                    if (value <= 127) {
                        first = value - 1;
                    } else if (value <= 191) {
                        i++;
                        if (i >= codewordCount) {
                            break;
                        }
                        // Two codewords cover the next range. Example: 129, 10 gives 1 * 254 + 9 +
                        // 127 = 390.
                        first = (value - 128) * 254L + (codewords[i] - 1L) + 127L;
                    } else {
                        if (i + 2 >= codewordCount) {
                            break;
                        }
                        // Three codewords cover the rest. Example: 192, 1, 1 gives 0 + 0 + 0 +
                        // 16383 = 16383. i advances past both extra codewords.
                        first = (value - 192) * 64516L + (codewords[i + 1] - 1L) * 254L + (codewords[i + 2] - 1L) + 16383L;
                        i += 2;
                    }

                    /* output the ECI number as backslash and six digits */
                    result.bytes[pos] = BACKSLASH;
                    pos++;
                    // Digits are written from pos + 5 down to pos, least significant first, so 390
                    // comes out as "000390". Values above 999999 keep only their low six digits.
                    for (avance = 5; avance >= 0; avance--) {
                        result.bytes[pos + avance] = (short) ((first % 10) + 48);
                        first /= 10;
                    }
                    pos += 6;
                    continue;
                }
                // 236 and 237 output "[)>", RS, "05" or "06", GS; '5' + (codeword - 236) picks the
                // digit. pendingN makes the end of decoding add RS and EOT.
                if ((codeword == MACRO_05) || (codeword == MACRO_06)) { /* Macro 05 / 06 header */
                    pendingN = ONE;
                    result.bytes[pos++] = '[';
                    if (pos == limit) {
                        break;
                    }
                    result.bytes[pos++] = ')';
                    if (pos == limit) {
                        break;
                    }
                    result.bytes[pos++] = '>';
                    if (pos == limit) {
                        break;
                    }
                    result.bytes[pos++] = 30;
                    if (pos == limit) {
                        break;
                    }
                    result.bytes[pos++] = '0';
                    if (pos == limit) {
                        break;
                    }

                    result.bytes[pos++] = (short) ('5' + (codeword - MACRO_05));
                    if (pos == limit) {
                        break;
                    }
                    result.bytes[pos++] = 29;
                    if (pos == limit) {
                        break;
                    }
                    continue;
                }
                // PAD ends the data; decoding then goes straight to the trailer.
                if (codeword == PAD) {
                    break; // end of data
                }
                // The upper shift adds 128 to the next ASCII data codeword's value. It also
                // carries into C40, Text or X12 characters if no ASCII data comes first.
                if (codeword == UPPER_SHIFT) { /* upper shift */
                    modo.upperShift = ONE;
                } else if (codeword != NULL_MODE) {
                    /* if not in a special case then general data */
                    if (codeword <= ECI) {
                        // A plain codeword writes codeword - 1, plus 128 under upper shift.
                        // Example: 66 writes 65, or 193 after an upper shift. Codeword 0 and
                        // values above ECI not handled above write nothing.
                        if (modo.upperShift > 0) {
                            codeword += 128;
                            modo.upperShift = 0;
                        }
                        result.bytes[pos++] = (short) (codeword - 1);
                        if (pos == limit) {
                            break;
                        }
                        /* after an ECI, backslashes are doubled */
                        if (result.bytes[pos-1] == BACKSLASH) {
                            if (backslash > 0) {
                                result.bytes[pos++] = BACKSLASH;
                                if (pos == limit) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mode == MODE_C40) { /* C40 data */
                // The first codeword of a pair is stored. UNLATCH is recognised only here, never
                // as the second codeword.
                if (substate == 0) {
                    if (codeword == UNLATCH) {
                        mode = MODE_ASCII; /* unlatch */
                        continue;
                    }
                    longdata = codeword;
                    ++substate;
                } else {
                    // A pair gives c1 * 256 + c2 - 1, split into three base-40 values. Example:
                    // 91, 11 gives 23306, then 23306 / 1600 = 14, the remainder 906 / 40 = 22, and
                    // 906 % 40 = 26.
                    prev = (longdata << 8) + codeword - 1;
                    /* three values of 40 per codeword pair */

                    pendingA = mapCharacter((short) (prev / 1600), modo);
                    // Negative results (shift markers, UNMAPPED) write nothing but have already
                    // updated modo, so a shift takes effect on the next value, possibly in the
                    // next pair.
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }

                    longdata = prev % 1600;

                    pendingB = mapCharacter((short) (longdata / 40), modo);
                    if (pendingB >= 0) {
                        result.bytes[pos++] = pendingB;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }

                    pendingA = mapCharacter((short) (longdata % 40), modo);
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }
                    // Back to expecting the first codeword of the next pair.
                    substate = 0;
                }
            } else if (mode == MODE_TEXT) { /* Text data */
                // Same pairing as C40, but mapCharacterCase swaps letter case.
                if (substate == 0) {
                    if (codeword == UNLATCH) {
                        mode = MODE_ASCII; /* unlatch */
                        continue;
                    }
                    longdata = codeword;
                    ++substate;
                } else {
                    prev = (longdata << 8) + codeword - 1;
                    /* three values of 40 per codeword pair */

                    pendingA = mapCharacterCase((short) (prev / 1600), modo);
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }

                    longdata = prev % 1600;

                    pendingB = mapCharacterCase((short) (longdata / 40), modo);
                    if (pendingB >= 0) {
                        result.bytes[pos++] = pendingB;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }

                    pendingA = mapCharacterCase((short) (longdata % 40), modo);
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                    }
                    substate = 0;
                }
            } else if (mode == MODE_X12) { /* X12 data */
                // Same pairing, with mapByte lookups and no backslash doubling.
                if (substate == 0) {
                    if (codeword == UNLATCH) {
                        mode = MODE_ASCII; /* unlatch */
                        continue;
                    }
                    longdata = codeword;
                    ++substate;
                } else {
                    prev = (longdata << 8) + codeword - 1;
                    /* three values of 40 per codeword pair */

                    pendingA = mapByte((short) (prev / 1600), modo);
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                    }

                    longdata = prev % 1600;

                    pendingB = mapByte((short) (longdata / 40), modo);
                    if (pendingB >= 0) {
                        result.bytes[pos++] = pendingB;
                        if (pos == limit) {
                            break;
                        }
                    }

                    pendingA = mapByte((short) (longdata % 40), modo);
                    if (pendingA >= 0) {
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                    }
                    substate = 0;
                }
            } else if (mode == MODE_EDIFACT) { /* EDIFACT data, four 6-bit values in three codewords */
                // Three codewords carry four 6-bit values, each written with bit 0x40 added when
                // bit 0x20 is clear. Example: 0x04, 0x20, 0xC4 gives 1, 2, 3 and 4, written as
                // 0x41, 0x42, 0x43 and 0x44. A 6-bit value of 0x1F whose remaining bits in the
                // group are zero returns to ASCII.
                if (substate == 0) {
                    if (codeword < 0) {
                        codeword = (short) -codeword;
                    }
                    longdata = codeword;
                    // 124 is 0x1F shifted left by 2, with zero in the two carried bits.
                    if (longdata == 124) {
                        mode = MODE_ASCII; /* unlatch */
                    } else {
                        pendingA = (short) (longdata >> 2);
                        if ((pendingA & 0x0020) == 0) {
                            pendingA |= 0x0040;
                        }
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                        // Only the two low bits carry into the next codeword.
                        longdata &= 0x0003;
                        ++substate;
                    }
                } else if (substate == ONE) {
                    longdata = (longdata << 8) | codeword;
                    // 0x1F0 means carried bits 01 and codeword 0xF0, which gives 0x1F with zero
                    // remaining bits.
                    if (longdata == 0x01F0) {
                        mode = MODE_ASCII; /* unlatch */
                    } else {
                        pendingA = (short) (longdata >> 4);
                        if ((pendingA & 0x0020) == 0) {
                            pendingA |= 0x0040;
                        }
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                        // Four bits carry into the third codeword.
                        longdata &= 0x000F;
                        ++substate;
                    }
                } else {
                    longdata = (longdata << 8) | codeword;
                    // 0x7C0 means carried bits 0111 and codeword 0xC0, which gives 0x1F with a
                    // zero fourth value.
                    if (longdata == 0x07C0) {
                        mode = MODE_ASCII; /* unlatch */
                    } else {
                        pendingA = (short) (longdata >> 6);
                        if ((pendingA & 0x0020) == 0) {
                            pendingA |= 0x0040;
                        }
                        result.bytes[pos++] = pendingA;
                        if (pos == limit) {
                            break;
                        }
                        if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                            result.bytes[pos++] = BACKSLASH;
                            if (pos == limit) {
                                break;
                            }
                        }
                        longdata &= 0x003F;
                        // A fourth value of 0x1F also unlatches; any other completes the group and
                        // resets substate.
                        if (longdata == 0x001F) {
                            mode = MODE_ASCII; /* unlatch */
                        } else {
                            pendingA = (short) longdata;
                            if ((pendingA & 0x0020) == 0) {
                                pendingA |= 0x0040;
                            }
                            result.bytes[pos++] = pendingA;
                            if (pos == limit) {
                                break;
                            }
                            if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                                result.bytes[pos++] = BACKSLASH;
                                if (pos == limit) {
                                    break;
                                }
                            }
                            substate = 0;
                        }
                    }
                }
            } else if (mode == MODE_BASE256) { /* Base 256 bytes */
                /* undo the position dependent randomisation */
                codeword = (short) (codeword - (149 * (i + 1) % 255) - 1);
                // The line above subtracts (149 * (i + 1)) % 255 + 1, where i + 1 is the 1-based
                // codeword position. Example: at i = 0, 150 becomes 0. A negative difference wraps
                // by 256: at i = 1, 20 - 43 - 1 = -24 becomes 232.
                if (codeword < 0) {
                    codeword += 256;
                }
                // A length of 0 means the rest of the codewords. 1 to 249 is the length itself.
                // 250 or more takes a second codeword. Example: 251, 10 gives 250 * 2 + 10 = 510.
                if (substate == ONE) {
                    if (codeword == 0) {
                        dlen = MAX_RUN; /* rest of the symbol */
                        substate = 0;
                    } else if (codeword <= 249) {
                        dlen = codeword;
                        substate = 0;
                    } else {
                        dlen = (short) (250 * (codeword - 249));
                        substate = 2;
                    }
                } else if (substate == 2) {
                    dlen += codeword;
                    substate = 0;
                } else if (substate == 0) {
                    // Each derandomised byte is written as is. When dlen counts down to 0,
                    // decoding returns to ASCII.
                    result.bytes[pos++] = codeword;
                    if (pos == limit) {
                        break;
                    }
                    if ((result.bytes[pos-1] == BACKSLASH) && (backslash > 0)) {
                        result.bytes[pos++] = BACKSLASH;
                        if (pos == limit) {
                            break;
                        }
                    }
                    --dlen;
                    if (dlen == 0) {
                        mode = MODE_ASCII;
                    }
                }
            }
        }
        // The macro trailer writes byte 30 even when pos already equals limit, using the reserved
        // slot, and writes 4 only if room is left.
        if (pendingN > 0) { /* Macro trailer */
            result.bytes[pos++] = 30;
            if (pos < limit) {
                result.bytes[pos++] = 4;
            }
        }
        // The count covers everything written, including the ECI prefix, the ECI escapes and
        // doubled backslashes.
        result.length = pos;
    }

    /* Translate C40 values to characters */
    private short mapCharacter(short posicion, ModeState modo) {
        short characterA = 0;

        // modo.shift selects the character set: 0 uses upperTable, 1 the value itself, 2
        // punctTable, and 3 the value + 96. Example: shift 3 with value 1 gives 97. An index
        // outside the table gives UNMAPPED.
        if (modo.shift == 0) {
            characterA = (posicion >= 0 && posicion < modo.upperTable.length) ? modo.upperTable[posicion] : UNMAPPED;
        } else if (modo.shift == 1) {
            characterA = posicion;
        } else if (modo.shift == 2) {
            characterA = (posicion >= 0 && posicion < modo.punctTable.length) ? modo.punctTable[posicion] : UNMAPPED;
        } else {
            characterA = (short) (posicion + 96);
        }

        // A shift lasts for one value. It is cleared before the result can set a new one.
        modo.shift = 0;

        // -4 sets the upper shift, and -1 to -3 become shift 1 to 3 by negation (-2 gives 2). A
        // non-negative character takes a pending upper shift (+128) and clears it. Markers are
        // returned as they are and callers skip negatives.
        if (characterA == SHIFT_UPPER) {
            modo.upperShift = ONE;
        } else if ((characterA <= SHIFT_1) && (characterA >= SHIFT_3)) {
            modo.shift = (short) (-characterA);
        } else {
            if ((modo.upperShift > 0) && (characterA >= 0)) {
                characterA += 128;
                modo.upperShift = 0;
            }
        }
        return characterA;
    }

    /* Translate Text values to characters, swapping the alphabetical case */
    private short mapCharacterCase(short posicion, ModeState modo) {
        short characterA = 0;

        int casebase = 0;

        // Same selection as mapCharacter, but with letter case swapped. Set 0 lowers 'A' to 'Z' by
        // adding 32. Sets 2 and 3 raise 'a' to 'z' by subtracting 32. Example: shift 3 with value
        // 1 gives 97, which becomes 65.
        if (modo.shift == 0) {
            characterA = (posicion >= 0 && posicion < modo.upperTable.length) ? modo.upperTable[posicion] : UNMAPPED;
            casebase = characterA;
            if ((casebase >= 'A') && (casebase <= 'Z')) {
                characterA += 32; /* convert to lc */
            }
        } else if (modo.shift == 1) {
            characterA = posicion;
        } else if (modo.shift == 2) {
            characterA = (posicion >= 0 && posicion < modo.punctTable.length) ? modo.punctTable[posicion] : UNMAPPED;
            casebase = characterA;

            if ((casebase >= 'a') && (casebase <= 'z')) {
                characterA -= 32;
            }
        } else {
            characterA = (short) (posicion + 96);
            casebase = characterA;
            if ((casebase >= 'a') && (casebase <= 'z')) {
                characterA -= 32;
            }
        }

        modo.shift = 0;

        if (characterA == SHIFT_UPPER) {
            modo.upperShift = ONE;
        } else if ((characterA <= SHIFT_1) && (characterA >= SHIFT_3)) {
            modo.shift = (short) (-characterA);
        } else {
            if ((modo.upperShift > 0) && (characterA >= 0)) {
                characterA += 128;
                modo.upperShift = 0;
            }
        }
        return characterA;
    }

    /* Translate X12 values to bytes */
    private short mapByte(short posicion, ModeState modo) {
        // Plain lookup that never sets a shift. A pending upper shift from earlier decoding still
        // adds 128 to a valid byte.
        short characterA = (posicion >= 0 && posicion < modo.byteTable.length) ? modo.byteTable[posicion] : UNMAPPED;

        if ((modo.upperShift > 0) && (characterA >= 0)) {
            characterA += 128;
            modo.upperShift = 0;
        }
        return characterA;
    }

    /* Read symbol into intermediate array in codeword order */
    private int readModules(ModuleGrid modulegrid) {
        // z is the 1-based number of the next codeword; every extractor stores at index z - 1.
        short x = 0, y = 0;
        short z = ONE;

        // The walk starts at row 4, column 0, and covers alternating diagonals until both
        // coordinates pass the grid.
        y = 4;
        x = 0;
        do {
            // Corner codewords are inserted when the walk reaches these exact positions. The 2178
            // cap stops runaway numbering with -1.
            if ((y == modulegrid.rows) && (x == 0)) { /* corner symbol 1 */
                if (z > 2178) {
                    return -1;
                }
                extractCorner1(z++, modulegrid);
            }
            // Corner 2 fires when the column count is not a multiple of 4. Corner 3 needs cols % 8
            // == 4, which is a multiple of 4, so at most one of the two fires.
            if ((y == modulegrid.rows - 2) && (x == 0) && (modulegrid.cols % 4 != 0)) { /* corner symbol 2 */
                if (z > 2178) {
                    return -1;
                }
                extractCorner2(z++, modulegrid);
            }
            if ((y == modulegrid.rows - 2) && (x == 0) && (modulegrid.cols % 8 == 4)) { /* corner symbol 3 */
                if (z > 2178) {
                    return -1;
                }
                extractCorner3(z++, modulegrid);
            }
            // Corner 4 needs a column count that is a multiple of 8 and is checked at row rows +
            // 4, column 2.
            if ((y == modulegrid.rows + 4) && (x == 2) && (modulegrid.cols % 8 == 0)) { /* corner symbol 4 */
                if (z > 2178) {
                    return -1;
                }
                extractCorner4(z++, modulegrid);
            }
            // Moving up and right in steps of (-2, +2), a block anchored at (y, x) is read only if
            // it lies inside the grid and its anchor was not already marked -2 by a corner or an
            // earlier block. Skipped anchors use no codeword number.
            do { /* up/right movement */
                if (y < modulegrid.rows && x >= 0 && modulegrid.cells[y * modulegrid.cols + x] != -2) {
                    extractRegularBlock(y, x, z++, modulegrid);
                }
                y -= 2;
                x += 2;
            } while ((y >= 0) && (x < modulegrid.cols));
            // Moves to the start of the next diagonal, which is walked downward.
            y += 1;
            x += 3;
            // Moving down and left in steps of (+2, -2), with the same inside-grid and
            // unread-anchor test.
            do { /* down/left movement */
                if (y >= 0 && x < modulegrid.cols && modulegrid.cells[y * modulegrid.cols + x] != -2) {
                    extractRegularBlock(y, x, z++, modulegrid);
                }
                y += 2;
                x -= 2;
            } while ((y < modulegrid.rows) && (x >= 0));
            // Moves to the start of the next upward diagonal.
            y += 3;
            x++; /* next diagonal */
        } while ((y < modulegrid.rows) || (x < modulegrid.cols));
        return 1;
    }

    /* corner pattern 1 */
    private void extractCorner1(short z, ModuleGrid modulegrid) {
        // Eight fixed modules, three in the bottom row at the left and five at the top right,
        // packed with bit 7 first.
        short data = 0;
        data = (short) ((readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 0) << 7) | (readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 1) << 6) |
                (readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 2) << 5) | (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 2)) << 4) |
                (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 1)) << 3) | (readModule(modulegrid, (short) 1, (short) (modulegrid.cols - 1)) << 2) |
                (readModule(modulegrid, (short) 2, (short) (modulegrid.cols - 1)) << 1) | readModule(modulegrid, (short) 3, (short) (modulegrid.cols - 1)));

        // A module that was already read (-2) or out of range (-3) makes the packed value
        // negative. This corner then stores the marker -2.
        if (data < 0) {
            data = -2;
        }

        modulegrid.codewords[z - 1] = data;
    }

    /* corner pattern 2 */
    private void extractCorner2(short z, ModuleGrid modulegrid) {
        // Three modules in the left column near the bottom and five near the top right; a negative
        // result stores -3.
        short data = 0;
        data = (short) ((readModule(modulegrid, (short) (modulegrid.rows - 3), (short) 0) << 7) | (readModule(modulegrid, (short) (modulegrid.rows - 2), (short) 0) << 6) |
                (readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 0) << 5) | (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 4)) << 4) |
                (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 3)) << 3) | (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 2)) << 2) |
                (readModule(modulegrid, (short) 0, (short) (modulegrid.cols - 1)) << 1) | readModule(modulegrid, (short) 1, (short) (modulegrid.cols - 1)));

        if (data < 0) {
            data = -3;
        }

        modulegrid.codewords[z - 1] = data;
    }

    /* corner pattern 3 */
    private void extractCorner3(short z, ModuleGrid modulegrid) {
        // Three modules in the left column near the bottom and five in the right column near the
        // top; a negative result stores -4.
        short data = 0;
        data = (short) ((readModule(modulegrid, (short) (modulegrid.rows - 3), (short) 0) << 7) | (readModule(modulegrid, (short) (modulegrid.rows - 2), (short) 0) << 6) |
                (readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 0) << 5) | (readModule(modulegrid, (short) (0), (short) (modulegrid.cols - 2)) << 4) |
                (readModule(modulegrid, (short) (0), (short) (modulegrid.cols - 1)) << 3) | (readModule(modulegrid, (short) (1), (short) (modulegrid.cols - 1)) << 2) |
                (readModule(modulegrid, (short) (2), (short) (modulegrid.cols - 1)) << 1) | readModule(modulegrid, (short) (3), (short) (modulegrid.cols - 1)));

        if (data < 0) {
            data = -4;
        }

        modulegrid.codewords[z - 1] = data;
    }

    /* corner pattern 4 */
    private void extractCorner4(short z, ModuleGrid modulegrid) {
        // Bottom-left and bottom-right modules plus six in the top two rows at the right; a
        // negative result stores -5.
        short data = 0;
        data = (short) ((readModule(modulegrid, (short) (modulegrid.rows - 1), (short) 0) << 7) | (readModule(modulegrid, (short) (modulegrid.rows - 1), (short) (modulegrid.cols - 1)) << 6) |
                (readModule(modulegrid, (short) (0), (short) (modulegrid.cols - 3)) << 5) | (readModule(modulegrid, (short) (0), (short) (modulegrid.cols - 2)) << 4) |
                (readModule(modulegrid, (short) (0), (short) (modulegrid.cols - 1)) << 3) | (readModule(modulegrid, (short) (1), (short) (modulegrid.cols - 3)) << 2) |
                (readModule(modulegrid, (short) (1), (short) (modulegrid.cols - 2)) << 1) | readModule(modulegrid, (short) (1), (short) (modulegrid.cols - 1)));

        if (data < 0) {
            data = -5;
        }

        modulegrid.codewords[z - 1] = data;
    }

    /* Return value of module with wrap */
    private short readModule(ModuleGrid modulegrid, short y, short x) {
        // Wrapping above the top moves the row to the bottom and shifts the column by 4 - (rows +
        // 4) % 8. Example: with 10 rows, row -1 becomes 9 and the column moves by -2.
        if (y < 0) { /* wrap using symbol dimensions */
            y += modulegrid.rows;
            x = (short) (x + 4 - ((modulegrid.rows + 4) % 8));
        }
        // Wrapping left of column 0 moves to the right edge and shifts the row by 4 - (cols + 4) %
        // 8. Example: with 12 columns, column -1 becomes 11 and the row moves by +4.
        if (x < 0) {
            x += modulegrid.cols;
            y = (short) (y + 4 - ((modulegrid.cols + 4) % 8));
        }
        int pos = y * modulegrid.cols + x;

        // Outside indices 0 to 17424, -3 is returned and nothing is marked.
        if (!(pos <= 17424 && pos >= 0)) {
            return -3;
        }

        short bit = modulegrid.cells[pos];

        // The -2 mark tells the walk in readModules that this anchor is used. It also makes any
        // second read of the module return -2, which turns that codeword negative.
        modulegrid.cells[pos] = -2; /* mark module as read */

        return bit;
    }

    /* Extract 8 bit value of a regular block ending at the given module */
    private void extractRegularBlock(short y, short x, short z, ModuleGrid modulegrid) {
        // The eight modules are two in row y-2 (columns x-2 and x-1), then three in row y-1 and
        // three in row y (columns x-2 to x), packed with bit 7 first. Coordinates that go negative
        // wrap through readModule.
        short data = 0;
        data = (short) ((readModule(modulegrid, (short) (y - 2), (short) (x - 2)) << 7) |
                readModule(modulegrid, (short) (y - 2), (short) (x - 1)) << 6 |
                readModule(modulegrid, (short) (y - 1), (short) (x - 2)) << 5 |
                readModule(modulegrid, (short) (y - 1), (short) (x - 1)) << 4 |
                readModule(modulegrid, (short) (y - 1), (short) (x)) << 3 |
                readModule(modulegrid, (short) (y), (short) (x - 2)) << 2 |
                readModule(modulegrid, (short) (y), (short) (x - 1)) << 1 |
                readModule(modulegrid, (short) (y), (short) x));

        // -1 is the marker correctErrors treats as an erasure.
        if (data < 0) {
            data = -1;
        }

        modulegrid.codewords[z - 1] = data;
    }

    /**
     * Reed Solomon Error Correction
     */
    private short correctErrors(short[] data, short datalen, short ecclen) {
        short j = 0;
        // The log and antilog tables are rebuilt for every block.
        GaloisField gf = new GaloisField();

        short deg_sigma = 0;
        short temp = 0;

        gf.exp = new short[1024];
        gf.log = new short[256];
        // Each work array has MAX_CAPACITY + 1 entries, matching the bounds checked in the
        // helpers.
        gf.syndromes = new short[MAX_CAPACITY + ONE];
        gf.positions = new short[MAX_CAPACITY + ONE];
        gf.locator = new short[MAX_CAPACITY + ONE];
        gf.magnitudes = new short[MAX_CAPACITY + ONE];
        gf.erasures = new short[MAX_CAPACITY + ONE];

        initTables(gf);

        /* Collect erasures (unreadable codewords) */

        gf.eraseLen = 0;

        // Each -1 codeword is zeroed and recorded as an erasure at power datalen - j. Example:
        // datalen 20 and j = 3 give 17. The same numbering is used by checkErrorLocator and by the
        // correction index datalen - position below.
        for (j = 0; j < datalen; j++) {
            if (data[j] == -1) {
                data[j] = 0;
                gf.erasures[gf.eraseLen] = (short) (datalen - j);
                ++gf.eraseLen;
                // Returns -2 once MAX_CAPACITY erasures are collected.
                if (gf.eraseLen >= MAX_CAPACITY) {
                    return -2;
                }
            }
        }

        // At most ecclen - 1 erasures are accepted.
        if (gf.eraseLen > (ecclen - 1)) {
            return -2; /* too many erasures */
        }

        if (computeSyndromes(gf, data, datalen, ecclen) < 0) {
            return -2;
        }

        // Overflow guards in findErrorLocator return ecclen + 2, which the next test turns into
        // -1.
        deg_sigma = findErrorLocator(gf, ecclen);

        if (deg_sigma > ecclen) {
            return -1; // Too many errors detected
        }

        // -1 means the locator's degree did not match its length.
        if (deg_sigma < 0) {
            return deg_sigma;
        }

        // Degree 0 leaves the block as it is and still returns 1.
        if (deg_sigma > 0) {
            // Fewer roots than the degree is reported as -4.
            if (checkErrorLocator(gf, deg_sigma, datalen) == 0) {
                return -4;
            }

            computeErrorMagnitudes(gf, deg_sigma, ecclen);

            // Position 0 stands for 255, so the codeword index is datalen - 255 in that case. Each
            // magnitude is XORed into its codeword.
            for (j = 0; j < deg_sigma; j++) {
                temp = gf.positions[j] == 0 ? (short) 255 : gf.positions[j];
                data[datalen - temp] ^= gf.magnitudes[j];
            }
        }

        return 1; /* decoded okay or not at all */
    }

    /**
     * Builds GF(256) powers by doubling, reducing with 0x12D whenever a value passes 255. Example:
     * exp[7] = 0x80, so exp[8] = 0x100 ^ 0x12D = 0x2D. The log table is the inverse of exp.
     */
    private void initTables(GaloisField gf) {
        short i=0;
        short root = 0x01;

        for (i = 0; i < 255; i++) {
            gf.exp[i] = root;
            // The second copy lets log sums up to 509 index exp without a modulo.
            gf.exp[i + 255] = root;
            gf.log[root] = i;
            root <<= 1;
            if (root > 255) {
                root ^= 0x12D;
            }
        }

        // log[0] = 511 sends any product with zero to index 511 or above (at most 765), and those
        // entries are cleared below to 0.
        gf.log[0] = 0x01FF;

        for (i = 511; i < 1024; i++) {
            gf.exp[i] = 0x00;
        }
    }

    /* Compute the syndromes of the received block */
    private int computeSyndromes(GaloisField gf, short[] data, short datalen, short ecclen) {
        // Horner evaluation of the block at alpha^(i+1): y = (y ^ data[j]) * alpha^(i+1) for each
        // codeword, so codeword j ends up weighted by alpha^((i+1)(datalen - j)). Example: for [a,
        // b], this gives a * alpha^(2(i+1)) + b * alpha^(i+1).
        int x = 0;
        short y = 0;
        short i = 0, j = 0;

        for (i = 0; i < ecclen; i++) {
            y = 0;

            for (j = 0; j < datalen; j++) {
                // A value above 255 cannot be a field element and ends the computation with -1.
                if ((x = y ^ data[j]) > 255) {
                    return -1;
                }

                // When x is 0, log 511 gives an index of 512 or more, which reads 0.
                int logIndex = gf.log[x] + (i + 1);
                if (logIndex > 1023) {
                    return -1;
                }
                y = gf.exp[logIndex];
            }

            if (i > MAX_CAPACITY) {
                return -1;
            }

            gf.syndromes[i] = y;
        }

        return 1;
    }

    /**
     * Berlekamp-Massey with erasures. sigma is gf.locator itself, so the final locator is left
     * where checkErrorLocator and computeErrorMagnitudes read it. B is the shifted correction
     * polynomial and L the current register length.
     */
    private short findErrorLocator(GaloisField gf, short ecclen) {
        short r = 0;
        short k = 0;
        short degB = 0; /* Degree of the correction polynomial */
        short deg_sigma = 0; /* Degree of the locator polynomial */
        short degLambda = 0;
        short L = 0; /* Current length of LFSR */
        short discrepancy = 0; /* Discrepancy Value */
        short[] trial = new short[MAX_CAPACITY + ONE];
        short[] B = new short[MAX_CAPACITY + ONE]; /* Correction polynomial */
        short[] sigma = gf.locator;
        short eraseLen = gf.eraseLen;

        /* Initialise Polynomials */

        B[0] = sigma[0] = 0x01;

        /*  Berlekamp-Massey Algorithm */

        while (r < ecclen) {
            ++r;

            // Each of the first eraseLen steps multiplies sigma by (1 + alpha^e x) for one erasure
            // e. B, equal to sigma, is shifted by x and added to sigma scaled by alpha^e, and B
            // takes the new value. Example: one erasure at 17 gives 1 + alpha^17 x. Degree and L
            // each grow by one per erasure.
            if (r <= eraseLen) { /* We're in Erasures Zone */
                degB++;
                if (degB > MAX_CAPACITY) {
                    return (short) (ecclen + 2);
                }
                for (k = degB; k > 0; k--) B[k] = B[k - 1];

                B[0] = 0x00;

                sigma[degB] = 0x00;

                for (k = 0; k <= degB; k++) {
                    sigma[k] = B[k] = (short) (sigma[k] ^ gf.exp[gf.erasures[r - 1] + gf.log[B[k]]]);
                }

                deg_sigma = degB;
                L++;
                continue;
            }

            if (r - 1 > MAX_CAPACITY) {
                return (short) (ecclen + 2);
            }

            /* Compute Discrepancy Value */
            discrepancy = gf.syndromes[r - 1];

            if (L > MAX_CAPACITY) {
                return (short) (ecclen + 2);
            }

            // The discrepancy is S[r-1] plus the sum of sigma[k] * S[r-1-k] for k from 1 to L, so
            // it is 0 when sigma already predicts the next syndrome.
            for (k = 1; k <= L; k++) {
                discrepancy ^= gfMultiply(gf, sigma[k], gf.syndromes[r - k - 1]);
            }

            // B is multiplied by x on every non-erasure step.
            degB++;
            if (degB > MAX_CAPACITY) {
                return (short) (ecclen + 2);
            }
            for (k = degB; k > 0; k--) B[k] = B[k - 1];
            B[0] = 0x00;

            // trial = sigma + d * B, with sigma zero-filled up to B's degree first.
            if (discrepancy != 0) {
                degLambda = deg_sigma;
                if (degB > deg_sigma) {
                    degLambda = degB;
                    for (k = (short) (deg_sigma + 1); k <= degLambda; k++) sigma[k] = 0x00;
                }
                for (k = 0; k <= degLambda; k++) {
                    trial[k] = (short) (sigma[k] ^ gfMultiply(gf, discrepancy, B[k]));
                }
                // When 2L is at most r + eraseLen - 1, the length changes. B becomes the old sigma
                // divided by d, sigma becomes trial, and L becomes r - L + eraseLen. Otherwise
                // only sigma is replaced.
                if (2 * L <= r + eraseLen - 1) {
                    if (L > MAX_CAPACITY) {
                        return (short) (ecclen + 2);
                    }
                    for (k = 0; k <= deg_sigma; k++) B[k] = gfDivide(gf, sigma[k], discrepancy);
                    for (; k <= degB; k++) B[k] = 0x00;
                    degB = deg_sigma;
                    deg_sigma = degLambda;
                    for (k = 0; k <= deg_sigma; k++) sigma[k] = trial[k];
                    L = (short) (r - L + eraseLen);
                    continue;
                }
                if (degLambda > MAX_CAPACITY) {
                    return (short) (ecclen + 2);
                }
                deg_sigma = degLambda;
                for (k = 0; k <= deg_sigma; k++) sigma[k] = trial[k];
            }
        }

        /* Check for invertible locator polynomial */

        if (deg_sigma == L) {
            // A degree equal to L is returned as the number of positions to locate. Any mismatch
            // returns -1.
            return L;
        }

        return -1; /* Non-invertible, therefore too many errors detected */
    }

    /**
     * Chien search: tries positions 1 to datalen and records those where sigma(alpha^-i) is 0.
     */
    private short checkErrorLocator(GaloisField gf, short degSigma, short datalen) {
        short i = 0, j = 0;
        short y = 0;
        short count = 0;

        short sum = 0;

        for (i = 1; i <= datalen; i++) {
            sum = 0;
            if (degSigma > MAX_CAPACITY) return 0;
            // Horner from the highest coefficient, multiplying by alpha^(255-i), which is
            // alpha^-i. This sums sigma[k] * alpha^(-ik) for k from 1 upward.
            for (j = 0; j < degSigma; j++) {
                y = (short) (sum ^ gf.locator[degSigma - j]);
                if (y > 255) return 0;
                sum = gf.exp[gf.log[y] + (255 - i)];
            }

            // Adds sigma[0], which findErrorLocator set to 1.
            sum ^= 0x01;

            if (sum == 0) {
                if (count > MAX_CAPACITY) {
                    return 0;
                }
                // Position 255 is stored as 0; correctErrors turns it back into 255.
                gf.positions[count] = (i < 255) ? i : 0;
                count++;
                if (count >= degSigma) break;
            }
        }

        // Succeeds only when as many roots as the degree were found.
        if (count >= degSigma) {
            return 1;
        }  /* Successful in finding sufficient roots */

        return 0;
    }

    /**
     * Forney step. omega is the syndrome polynomial times sigma, truncated below degree ecclen,
     * and each magnitude is worked out from omega and the odd terms of sigma at the inverse root.
     */
    private void computeErrorMagnitudes(GaloisField gf, short deg_sigma, short ecclen) {
        short i;
        short j;

        short z;
        short tmp;
        short num1, num2, denom;

        /* Error evaluator polynomial */

        short[] omega = new short[MAX_CAPACITY + ONE];

        omega[0] = 0x00;

        // Only the first ecclen coefficients are used, so only those are cleared.
        for (i = 0; i < ecclen; i++) {
            omega[i] = 0x00;
        }

        // Adds S[j] * sigma[i] into omega[i + j] while i + j < ecclen.
        for (i = 0; i <= deg_sigma; i++) {
            for (j = 0; j + i < ecclen; j++) {
                omega[i + j] ^= gfMultiply(gf, gf.syndromes[j], gf.locator[i]);
            }
        }

        for (j = 0; j < deg_sigma; j++) {
            // z is alpha^-position. Position 0 reads exp[0] = 1, the same as exp[255], so the
            // 0-for-255 convention gives the same z.
            z = gfDivide(gf, 1, gf.exp[gf.positions[j]]);
            // num1 is the sum of omega[i] * z^(i+1) over i below ecclen.
            num1 = omega[0];
            tmp = z;
            num1 = gfMultiply(gf, num1, tmp);
            for (i = 1; i < ecclen; i++) {
                tmp = gfMultiply(gf, tmp, z);
                num1 ^= gfMultiply(gf, omega[i], tmp);
            }
            // denom sums sigma[1], sigma[3] * z^2, sigma[5] * z^4 and so on over the odd
            // coefficients, which is the formal derivative of sigma evaluated at z.
            denom = gf.locator[1];
            num2 = gfMultiply(gf, z, z);
            tmp = num2;
            for (i = 3; i <= deg_sigma; i += 2) {
                denom ^= gfMultiply(gf, gf.locator[i], tmp);
                tmp = gfMultiply(gf, tmp, num2);
            }
            tmp = gfMultiply(gf, denom, z);
            // The magnitude is num1 / (denom * z); correctErrors XORs it into the located
            // codeword.
            gf.magnitudes[j] = gfDivide(gf, num1, tmp);
        }
    }
}
