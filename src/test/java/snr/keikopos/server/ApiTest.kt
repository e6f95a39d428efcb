/*
 * Exercises the per-tenant /api routes section by section, with each test registering the default
 * tenant first through withTenant. Requests go through api(), which adds the tenant's e-mail as a
 * query parameter, and most reads and writes pass no token; the only sections tested for a login
 * token are Users, Perusahaan and HakAkses. The tests cover single and batch posts, soft deletes
 * and undeletes, paging with one-based pages, lookups by code or transaction number, the combined
 * SyncBatch upload, and derived views such as stock totals and the dashboard.
 */
package snr.keikopos.server

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.test.Test
import kotlin.test.assertEquals

class ApiTest : ServerTest() {
    /**
     * Registers the default tenant before running the block, so every api() call targets an
     * existing tenant.
     */
    private fun withTenant(block: suspend Server.() -> Unit) = serve {
        register()
        block()
    }

    @Test
    fun `company data needs the tenant's login token`() = withTenant {
        // Without a bearer token these three sections refuse reads with 401, and Perusahaan also
        // refuses a write.
        for (section in listOf("Users", "Perusahaan", "HakAkses")) assertEquals(HttpStatusCode.Unauthorized, get(api(section)).status)
        assertEquals(HttpStatusCode.Unauthorized, post(api("Perusahaan"), "{}").status)
        // A second tenant's valid token is expected to be refused for this tenant's users, so a
        // token only opens its own tenant's data.
        register("lain@x.id")
        val otherToken = post("/registry/login-master", """{"email":"lain@x.id","password":"rahasia"}""").field("token")
        assertEquals(HttpStatusCode.Unauthorized, get(api("Users"), otherToken).status)
        val token = login().field("token")
        // Writing a User needs no token, while reading Users does.
        post(api("User"), """{"id":"u1","username":"kasir"}""")
        assertEquals(listOf("kasir"), get(api("Users"), token).fields("username"))
        post(api("HakAkses"), """[{"id":"h1","menu":"Jual"},{"id":"h2","menu":"Beli"}]""", token)
        assertEquals(listOf("Jual", "Beli"), get(api("HakAkses"), token).fields("menu"))
        // Registration is expected to leave exactly one Perusahaan record, and the update below
        // reuses its id, so the record is replaced rather than joined by a second one.
        val id = get(api("Perusahaan"), token).fields("id").single()
        post(api("Perusahaan"), """{"id":"$id","nama":"Toko Y"}""", token)
        assertEquals(listOf("Toko Y"), get(api("Perusahaan"), token).fields("nama"))
    }

    @Test
    fun `barang with its views and stock`() = withTenant {
        post(api("Barang"), """{"kode":"B1","nama":"Beras"}""")
        post(api("Barang/Batch"), """[{"id":"b2","kode":"B2","nama":"Gula"},{"id":"b3","kode":"B3","nama":"Gula"}]""")
        // Posting kode B1 again without an id merges into the existing record: harga becomes 9
        // while nama stays Beras, as the later Kode and VByKode reads show.
        post(api("Barang"), """{"kode":"B1","harga":9}""")
        post(api("Stock/Batch"), """[{"kodeBarang":"B1","qty":5},{"kodeBarang":"B1","qty":-2}]""")
        assertEquals(listOf("B1", "B2", "B3"), get(api("Barang")).fields("kode"))
        assertEquals("Beras", get(api("Barang/Kode/B1")).field("nama"))
        // Pages are one-based: with pageSize 1, page 2 is the second of B1, B2 and B3.
        assertEquals(listOf("B2"), get(api("Barang/Paged?page=2&pageSize=1")).fields("kode"))
        assertEquals(listOf("B2", "B3"), get(api("Barang/Filtered?nama=Gula")).fields("kode"))
        assertEquals("2", get(api("Barang/Count?nama=Gula")).bodyAsText())
        delete(api("Barang/b3"))
        assertEquals("2", get(api("Barang/TotalCount")).bodyAsText())
        assertEquals(HttpStatusCode.NotFound, get(api("Barang/Kode/B3")).status)
        // VList sums the stock lines per item, so B1 gets 5 + (-2) = 3.0 and B2, with no lines,
        // gets 0.0; the deleted B3 no longer appears.
        assertEquals(listOf("3.0", "0.0"), get(api("Barang/VList")).fields("stok"))
        assertEquals("9", get(api("Barang/VByKode/B1")).field("harga"))
        // An e-mail with no registered tenant gets 404 instead of an empty list.
        assertEquals(HttpStatusCode.NotFound, get("/api/Barang?email=no@x.id").status)
    }

    @Test
    fun `barang children by their barang`() = withTenant {
        post(api("BarangMultiPrice"), """{"id":"m1","kodeBarang":"B1","harga":9}""")
        post(api("BarangVarian/Batch"), """[{"id":"v1","kodeBarang":"B1"},{"id":"v2","kodeBarang":"B2"}]""")
        post(api("BarangUnit/Batch"), """[{"id":"u1","kodeBarang":"B1","barcode":"899"},{"id":"u2","kodeBarang":"B1","barcode":"900"}]""")
        assertEquals(listOf("m1"), get(api("BarangMultiPrice/Barang/B1")).fields("id"))
        assertEquals(listOf("v1"), get(api("BarangVarian/Barang/B1")).fields("id"))
        // Units are looked up by item code through a query parameter; the barcode lookup returns
        // one record, or 404 when nothing matches.
        assertEquals(listOf("u1", "u2"), get(api("BarangUnit/ByKode?kode=B1")).fields("id"))
        assertEquals("u2", get(api("BarangUnit/ByBarcode?barcode=900")).field("id"))
        assertEquals(HttpStatusCode.NotFound, get(api("BarangUnit/ByBarcode?barcode=1")).status)
    }

    @Test
    fun `customer and supplier`() = withTenant {
        for (section in listOf("Customer", "Supplier")) {
            post(api(section), """{"kode":"K1","nama":"Ani"}""")
            post(api("$section/Batch"), """[{"id":"k2","kode":"K2","nama":"Budi"}]""")
            assertEquals("Ani", get(api("$section/Kode/K1")).field("nama"))
            assertEquals("1", get(api("$section/Count?nama=Budi")).bodyAsText())
            delete(api("$section/k2"))
            assertEquals(listOf("K1"), get(api(section)).fields("kode"))
            assertEquals(HttpStatusCode.NotFound, get(api("$section/Kode/K2")).status)
        }
    }

    @Test
    fun `sales and purchases`() = withTenant {
        for (section in listOf("Jual", "Beli")) {
            post(api(section), """{"id":"a","noTrx":"T1"}""")
            post(api("$section/Batch"), """[{"id":"b","noTrx":"T2"}]""")
            // Details live in separate JualDetail and BeliDetail sections linked by noTrx, and the
            // paged head listing uses the Head suffix.
            post(api("${section}Detail/Batch"), """[{"id":"d1","noTrx":"T1"},{"id":"d2","noTrx":"T2"}]""")
            assertEquals(listOf("d2"), get(api("${section}Detail?noTrx=T2")).fields("id"))
            assertEquals(listOf("b"), get(api("${section}Head/Paged?page=2&pageSize=1")).fields("id"))
            delete(api("$section/a"))
            assertEquals(listOf("b"), get(api(section)).fields("id"))
        }
        post(api("JualVoid"), """{"id":"v1","noTrx":"T1"}""")
        assertEquals(listOf("v1"), get(api("JualVoid/Sync")).fields("id"))
    }

    @Test
    fun `returns are deleted and undeleted by noTrx`() = withTenant {
        for (section in listOf("ReturJual", "ReturBeli")) {
            // Returns carry no id and are keyed by noTrx, so delete and Undelete both take the
            // noTrx in the path.
            post(api("$section/Batch"), """[{"noTrx":"R1"},{"noTrx":"R2"}]""")
            post(api(section), """{"noTrx":"R3"}""")
            post(api("$section/Details/Batch"), """[{"id":"d1","noTrx":"R1"},{"id":"d2","noTrx":"R2"}]""")
            assertEquals(listOf("d1"), get(api("$section/Details/R1")).fields("id"))
            delete(api("$section/R1"))
            // The deleted R1 is hidden from the paged list until Undelete brings it back; an
            // unknown noTrx gives 404.
            assertEquals(listOf("R2", "R3"), get(api("$section/Paged")).fields("noTrx"))
            assertEquals(HttpStatusCode.OK, post(api("$section/Undelete/R1")).status)
            assertEquals(listOf("R1", "R2", "R3"), get(api("$section/Paged")).fields("noTrx"))
            assertEquals(HttpStatusCode.NotFound, post(api("$section/Undelete/R9")).status)
        }
    }

    @Test
    fun `stock lines, stock use, opname and transfers`() = withTenant {
        post(api("Stock"), """{"id":"s1","kodeBarang":"B2","qty":4}""")
        post(api("Stock/Batch"), """[{"id":"s2","kodeBarang":"B1","qty":5},{"id":"s3","kodeBarang":"B1","qty":-2}]""")
        // Final stock per item is B1 = 5 - 2 = 3.0 and B2 = 4.0, listed with B1 first, so page 2
        // of size 1 holds B2.
        assertEquals(listOf("3.0", "4.0"), get(api("BarangStok/PagedStokAkhir")).fields("stok"))
        assertEquals(listOf("B2"), get(api("BarangStok/PagedStokAkhir?page=2&pageSize=1")).fields("kodeBarang"))
        for (section in listOf("StockUse", "StockOpname", "TransferStock")) {
            post(api(section), """{"id":"a","noTrx":"T1"}""")
            post(api("$section/Batch"), """[{"id":"b"}]""")
            delete(api("$section/a"))
            assertEquals(listOf("b"), get(api("$section/Paged")).fields("id"))
            post(api("$section/Undelete/a"))
            assertEquals(listOf("a", "b"), get(api("$section/Paged")).fields("id"))
        }
        // SyncBatch takes a map from section name to records, here filling TransferStockDetail so
        // that the Details lookup by noTrx finds d1.
        post(api("SyncBatch"), """{"TransferStockDetail":[{"id":"d1","noTrx":"T1"}]}""")
        assertEquals(listOf("d1"), get(api("TransferStock/Details/T1")).fields("id"))
    }

    @Test
    fun `expenses and lookups`() = withTenant {
        post(api("Biaya"), """{"id":"b1","jenis":"Listrik"}""")
        post(api("Biaya/Batch"), """[{"id":"b2","jenis":"Air"}]""")
        assertEquals(listOf("b2"), get(api("Biaya/Filtered?jenis=Air")).fields("id"))
        post(api("BiayaOperasional"), """{"id":"o1"}""")
        post(api("BiayaOperasional/Batch"), """[{"id":"o2"}]""")
        post(api("lokasi"), """{"id":"l1"}""")
        // l1 is deleted before the SyncBatch below, so the lokasi read expects only l2.
        delete(api("lokasi/l1"))
        post(api("SyncBatch"), """{"jenis":[{"id":"j1"}],"EDC":[{"id":"e1"}],"lokasi":[{"id":"l2"}]}""")
        val lists = listOf("Biaya", "BiayaOperasional/Paged", "jenis", "EDC", "lokasi").map { get(api(it)).fields("id") }
        assertEquals(listOf(listOf("b1", "b2"), listOf("o1", "o2"), listOf("j1"), listOf("e1"), listOf("l2")), lists)
        post(api("User"), """{"id":"u1","isActive":true}""")
        post(api("User/Batch"), """[{"id":"u2","isActive":false}]""")
        // Only users with isActive true are listed as active.
        assertEquals(listOf("u1"), get(api("User/Active")).fields("id"))
    }

    @Test
    fun `debts and partners`() = withTenant {
        for (section in listOf("Hutang", "Piutang")) {
            post(api(section), """{"id":"a"}""")
            post(api("$section/Batch"), """[{"id":"b"}]""")
            assertEquals(listOf("b"), get(api("$section/Paged?page=2&pageSize=1")).fields("id"))
        }
        for (section in listOf("Expedisi", "HutangExpedisi", "UangMukaSupplier", "BilyetGiro", "Rekanan")) {
            // Each record's id is its own section name, so a record landing in the wrong section
            // would show in the Sync read.
            post(api("$section/Batch"), """[{"id":"$section"}]""")
            assertEquals(listOf(section), get(api("$section/Sync")).fields("id"))
        }
        assertEquals(listOf("Rekanan"), get(api("Rekanan/All")).fields("id"))
    }

    @Test
    fun `accounting`() = withTenant {
        post(api("Jurnal"), """{"id":"h1"}""")
        post(api("Jurnal/Batch"), """[{"id":"h2"}]""")
        // Journal details point to their head through headId, and the Details lookup filters on
        // it.
        post(api("SyncBatch"), """{"JurnalDetail":[{"id":"d1","headId":"h1"},{"id":"d2","headId":"h2"}]}""")
        assertEquals(listOf("d1"), get(api("Jurnal/Details/h1")).fields("id"))
        assertEquals(listOf("h2"), get(api("Jurnal/Paged?page=2&pageSize=1")).fields("id"))
        assertEquals(listOf("h1", "h2"), get(api("Jurnal/Sync")).fields("id"))
        for (section in listOf("Akun", "AkunCategory", "AkunGroup", "AkunHeader", "ConnectedAccount", "KasMasuk", "KasKeluar")) {
            post(api(section), """{"id":"a"}""")
            // Only four of these sections get a batch record; take(1) limits the check to the
            // first record, so it holds whether or not b is present.
            if (section in listOf("Akun", "ConnectedAccount", "KasMasuk", "KasKeluar")) post(api("$section/Batch"), """[{"id":"b"}]""")
            assertEquals(listOf("a"), get(api("$section/Sync")).fields("id").take(1))
        }
        // For both cash sections, page 2 of size 1 is the batch record b.
        assertEquals(listOf("b", "b"), listOf("KasMasuk", "KasKeluar").flatMap { get(api("$it/Paged?page=2&pageSize=1")).fields("id") })
    }

    @Test
    fun `device binding`() = withTenant {
        post(api("BoundedDevice"), """{"id":"d1","deviceId":"DEV1","terminalId":"T1","hardwareId":"HW1"}""")
        // A device posted with isDeleted 1 is left out of the list, the count, Check and
        // ByTerminal, yet CheckEver still finds its hardware id; a hardware id never bound answers
        // false.
        post(api("BoundedDevice"), """{"id":"d2","deviceId":"DEV2","terminalId":"T2","hardwareId":"HW2","isDeleted":1}""")
        assertEquals(listOf("d1"), get(api("BoundedDevice")).fields("id"))
        assertEquals("1", get(api("BoundedDevice/Count")).bodyAsText())
        assertEquals(listOf("true", "false"), listOf("DEV1", "DEV2").map { get(api("BoundedDevice/Check/$it")).bodyAsText() })
        assertEquals("T1", get(api("BoundedDevice/ByTerminal/T1")).field("terminalId"))
        assertEquals(HttpStatusCode.NotFound, get(api("BoundedDevice/ByTerminal/T2")).status)
        assertEquals(listOf("true", "false"), listOf("HW2", "HW9").map { get(api("BoundedDevice/CheckEver/$it")).bodyAsText() })
    }

    @Test
    fun `production`() = withTenant {
        post(api("BillOfMaterials"), """{"id":"m1","kodeBarang":"B1","kodeBahan":"X"}""")
        post(api("BillOfMaterials/Batch"), """[{"id":"m2","kodeBarang":"B1","kodeBahan":"Y","qty":2}]""")
        assertEquals(listOf("X", "Y"), get(api("BillOfMaterials")).fields("kodeBahan"))
        post(api("ProductionOrder"), """{"id":"o1","noSpk":"S1"}""")
        post(api("ProductionMaterialUse/Batch"), """[{"id":"u1","noSpk":"S1"}]""")
        post(api("ProductionResult"), """{"id":"r1","noSpk":"S1"}""")
        post(api("ProductionResult/Batch"), """[{"id":"r2","noSpk":"S1","qty":3}]""")
        val reads = listOf("ProductionOrder", "ProductionOrder/Sync", "ProductionMaterialUse", "ProductionMaterialUse/Sync", "ProductionResult", "ProductionResult/Sync")
        // ProductionResult holds two records, so both of its reads return r1 and r2, giving eight
        // ids from the six reads.
        assertEquals(listOf("o1", "o1", "u1", "u1", "r1", "r2", "r1", "r2"), reads.flatMap { get(api(it)).fields("id") })
        post(api("ProductionOverheadCost/Batch"), """[{"id":"c1","noSpk":"S1","biaya":5},{"id":"c2","noSpk":"S2"}]""")
        assertEquals(listOf("c1"), get(api("ProductionOverheadCost/ByNoSpk/S1")).fields("id"))
    }

    @Test
    fun `reports`() = withTenant {
        // The report row takes its id, r1, from the path because the body has none.
        post(api("R_Sales_DailyUser/r1"), """{"user":"kasir","total":3}""")
        assertEquals(listOf("r1"), get(api("R_Sales_DailyUser")).fields("id"))
        assertEquals(listOf("kasir"), get(api("R_Sales_DailyUser/Sync")).fields("user"))
        post(api("Jual/Batch"), """[{"id":"j1","total":10},{"id":"j2","total":5},{"id":"j3","total":7,"isDeleted":1}]""")
        post(api("Beli"), """{"id":"b1","total":4}""")
        // The dashboard skips j3 because its isDeleted is 1, leaving two sales totalling 10 + 5 =
        // 15.0 and one purchase of 4.0.
        assertEquals("""{"jumlahJual":2,"totalJual":15.0,"jumlahBeli":1,"totalBeli":4.0}""", get(api("Dashboard")).bodyAsText())
    }

    @Test
    fun `generic sync`() = withTenant {
        post(api("Barang/Batch"), """[{"id":"a"},{"id":"b"}]""")
        // since is the newest updatedAt before the delete; the 5 ms pause gives the delete a later
        // timestamp.
        val since = get(api("Barang/Sync")).fields("updatedAt").maxOf { it!!.toLong() }
        Thread.sleep(5)
        delete(api("Barang/b"))
        // A plain Sync still returns the soft-deleted b, while Sync from since returns only the
        // changed record, now flagged isDeleted 1.
        assertEquals(listOf("a", "b"), get(api("Barang/Sync")).fields("id"))
        assertEquals(listOf("1"), get(api("Barang/Sync?since=$since")).fields("isDeleted"))
        // SyncBatch also accepts Foo, a section that no other route here names, and Customer
        // records sent this way can be found by kode.
        post(api("SyncBatch"), """{"Foo":[{"id":"f1"}],"Customer":[{"kode":"K1","nama":"Ani"}]}""")
        assertEquals(listOf("f1"), get(api("Foo/Sync")).fields("id"))
        assertEquals("Ani", get(api("Customer/Kode/K1")).field("nama"))
        post(api("OcrResolver/Batch"), """[{"id":"o1"}]""")
        assertEquals(listOf("o1"), get(api("OcrResolver/Sync")).fields("id"))
    }
}
