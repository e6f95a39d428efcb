/*
 * Builds the Ktor routing tree for the server: rootRoutes mounts a status probe and an /api
 * subtree, and apiRoutes nests one route block per resource. Each block is filled by a small
 * builder that binds HTTP verbs and sub-paths to handlers. Each handler comes from a one-line
 * factory that passes the shared RegistryService, and usually a resource name string, to a generic
 * helper such as pagedGet, recordPost, batchPost or syncGet. Paths compose by nesting, so the
 * "/Paged" inside stockOpnameRoutes becomes GET /api/StockOpname/Paged. The name string, not the
 * path, is what each helper receives.
 */
package snr.keikopos.server

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingHandler
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import snr.keikopos.models.toModel

// Route builders for the stock, accounting, production and related
// sections, plus the /api tree they hang from.

private fun Route.stockOpnameRoutes(registryService: RegistryService) {
    get("/Paged", stockOpnamePagedGet(registryService))
    // A verb call with no path binds to the enclosing route itself, so this is POST
    // /api/StockOpname, separate from POST /api/StockOpname/Batch below.
    post(stockOpnamePost(registryService))
    post("/Batch", stockOpnameBatchPost(registryService))
    // Delete and undelete both go through deleteBy with the "id" parameter; undelete differs only
    // by passing deleted = 0, while the delete route takes whatever deleteBy uses by default for
    // that argument.
    delete("/{id}", stockOpnameDelete(registryService))
    post("/Undelete/{id}", stockOpnameUndeletePost(registryService))
}

/**
 * The only route under /api/BarangStok; its handler takes no resource name, because
 * stokAkhirPagedGet is called with registryService alone.
 */
private fun Route.barangStokRoutes(registryService: RegistryService) {
    get("/PagedStokAkhir", barangStokPagedStokAkhirGet(registryService))
}

/**
 * Besides the plain list and the POST, every read here is keyed differently: a count, a deviceId
 * check, a terminalId lookup and a hardwareId check, each taken from its own path segment.
 */
private fun Route.boundedDeviceRoutes(registryService: RegistryService) {
    get(boundedDeviceGet(registryService))
    get("/Count", boundedDeviceCountGet(registryService))
    get("/Check/{deviceId}", boundedDeviceCheckGet(registryService))
    get("/ByTerminal/{terminalId}", boundedDeviceByTerminalGet(registryService))
    get("/CheckEver/{hardwareId}", boundedDeviceCheckEverGet(registryService))
    post(boundedDevicePost(registryService))
}

/**
 * Jurnal pairs a head with detail rows: /Details/{headId} reads the "JurnalDetail" name, while the
 * other routes here pass "Jurnal".
 */
private fun Route.jurnalRoutes(registryService: RegistryService) {
    get("/Paged", jurnalPagedGet(registryService))
    get("/Details/{headId}", jurnalDetailsGet(registryService))
    post(jurnalPost(registryService))
    post("/Batch", jurnalBatchPost(registryService))
    get("/Sync", jurnalSyncGet(registryService))
}

/**
 * The Akun, AkunCategory, AkunGroup and AkunHeader builders each register a single-record POST and
 * a /Sync GET, and only Akun adds a batch POST; none of them has a plain list or paged GET.
 */
private fun Route.akunRoutes(registryService: RegistryService) {
    post(akunPost(registryService))
    post("/Batch", akunBatchPost(registryService))
    get("/Sync", akunSyncGet(registryService))
}

private fun Route.akunCategoryRoutes(registryService: RegistryService) {
    post(akunCategoryPost(registryService))
    get("/Sync", akunCategorySyncGet(registryService))
}

private fun Route.akunGroupRoutes(registryService: RegistryService) {
    post(akunGroupPost(registryService))
    get("/Sync", akunGroupSyncGet(registryService))
}

private fun Route.akunHeaderRoutes(registryService: RegistryService) {
    post(akunHeaderPost(registryService))
    get("/Sync", akunHeaderSyncGet(registryService))
}

private fun Route.connectedAccountRoutes(registryService: RegistryService) {
    post(connectedAccountPost(registryService))
    post("/Batch", connectedAccountBatchPost(registryService))
    get("/Sync", connectedAccountSyncGet(registryService))
}

private fun Route.kasKeluarRoutes(registryService: RegistryService) {
    get("/Paged", kasKeluarPagedGet(registryService))
    post(kasKeluarPost(registryService))
    post("/Batch", kasKeluarBatchPost(registryService))
    get("/Sync", kasKeluarSyncGet(registryService))
}

private fun Route.kasMasukRoutes(registryService: RegistryService) {
    get("/Paged", kasMasukPagedGet(registryService))
    post(kasMasukPost(registryService))
    post("/Batch", kasMasukBatchPost(registryService))
    get("/Sync", kasMasukSyncGet(registryService))
}

/**
 * POST here takes the record id from the path, as in POST /api/R_Sales_DailyUser/{id}, whereas
 * every other single-record POST in this file binds to its section root with no parameter.
 */
private fun Route.rSalesDailyUserRoutes(registryService: RegistryService) {
    get(rSalesDailyUserGet(registryService))
    post("/{id}", rSalesDailyUserPost(registryService))
    get("/Sync", rSalesDailyUserSyncGet(registryService))
}

/**
 * Batch saves for bill of materials go through the dedicated saveBillOfMaterialsBatch handler
 * rather than the generic batchPost, while the list and single POST stay generic.
 */
private fun Route.billOfMaterialsRoutes(registryService: RegistryService) {
    get(billOfMaterialsGet(registryService))
    post(billOfMaterialsPost(registryService))
    post("/Batch", billOfMaterialsBatchPost(registryService))
}

/**
 * The plain GET is served by listProductionOrders rather than listGet; sync and POST use the
 * generic helpers.
 */
private fun Route.productionOrderRoutes(registryService: RegistryService) {
    get(productionOrderGet(registryService))
    get("/Sync", productionOrderSyncGet(registryService))
    post(productionOrderPost(registryService))
}

/**
 * Material use can only be written in batches; this section has no single-record POST.
 */
private fun Route.productionMaterialUseRoutes(registryService: RegistryService) {
    get(productionMaterialUseGet(registryService))
    get("/Sync", productionMaterialUseSyncGet(registryService))
    post("/Batch", productionMaterialUseBatchPost(registryService))
}

/**
 * Single results are posted through the generic recordPost, but batches go through
 * saveProductionResultBatch.
 */
private fun Route.productionResultRoutes(registryService: RegistryService) {
    get(productionResultGet(registryService))
    get("/Sync", productionResultSyncGet(registryService))
    post(productionResultPost(registryService))
    post("/Batch", productionResultBatchPost(registryService))
}

/**
 * Overhead costs are read only per {noSpk} path value, never as a full list, and are written only
 * in batches.
 */
private fun Route.productionOverheadCostRoutes(registryService: RegistryService) {
    get("/ByNoSpk/{noSpk}", productionOverheadCostByNoSpkGet(registryService))
    post("/Batch", productionOverheadCostBatchPost(registryService))
}

/**
 * The list for Rekanan sits at /All rather than at the section root.
 */
private fun Route.rekananRoutes(registryService: RegistryService) {
    get("/All", rekananAllGet(registryService))
    post("/Batch", rekananBatchPost(registryService))
}

private fun Route.apiRoutes(registryService: RegistryService) {
    // Ktor ranks a literal path segment above a parameter, so /api/Barang reaches barangRoutes
    // even though /{entity} is registered first; a first segment with no literal branch in this
    // block falls to the entityRoutes subtree.
    route("/{entity}") { entityRoutes(registryService) }
    route("/Expedisi") { expedisiRoutes(registryService) }
    route("/UangMukaSupplier") { uangMukaSupplierRoutes(registryService) }
    route("/BilyetGiro") { bilyetGiroRoutes(registryService) }
    route("/HutangExpedisi") { hutangExpedisiRoutes(registryService) }
    route("/OcrResolver") { ocrResolverRoutes(registryService) }

    get("/Users", usersGet(registryService))
    get("/Perusahaan", perusahaanGet(registryService))
    get("/HakAkses", hakAksesGet(registryService))
    // Only the Users GET, this HakAkses POST and the Perusahaan POST pass auth = true to a helper
    // in this file; the Perusahaan and HakAkses GETs go through their own route functions.
    post("/HakAkses", hakAksesPost(registryService))
    post("/Perusahaan", perusahaanPost(registryService))
    // SyncBatch uses syncBatch, which receives no resource name, unlike the per-resource /Sync
    // GETs.
    post("/SyncBatch", syncBatchPost(registryService))

    route("/Barang") { barangRoutes(registryService) }
    route("/BarangMultiPrice") { barangMultiPriceRoutes(registryService) }
    route("/BarangVarian") { barangVarianRoutes(registryService) }
    route("/BarangUnit") { barangUnitRoutes(registryService) }
    route("/Customer") { customerRoutes(registryService) }
    route("/Supplier") { supplierRoutes(registryService) }
    route("/Jual") { jualRoutes(registryService) }
    route("/JualVoid") { jualVoidRoutes(registryService) }
    get("/JualDetail", jualDetailGet(registryService))
    // Sales and purchase detail routes sit at flat paths rather than inside a route block, next to
    // the /JualHead/Paged and /BeliHead/Paged reads.
    post("/JualDetail/Batch", jualDetailBatchPost(registryService))
    get("/JualHead/Paged", jualHeadPagedGet(registryService))
    route("/Beli") { beliRoutes(registryService) }
    get("/BeliDetail", beliDetailGet(registryService))
    post("/BeliDetail/Batch", beliDetailBatchPost(registryService))
    get("/BeliHead/Paged", beliHeadPagedGet(registryService))
    route("/User") { userRoutes(registryService) }
    route("/Biaya") { biayaRoutes(registryService) }
    route("/jenis") { jenisRoutes(registryService) }
    route("/lokasi") { lokasiRoutes(registryService) }
    route("/EDC") { edcRoutes(registryService) }
    route("/BiayaOperasional") { biayaOperasionalRoutes(registryService) }

    route("/Stock") { stockRoutes(registryService) }
    route("/StockUse") { stockUseRoutes(registryService) }
    route("/ReturJual") { returJualRoutes(registryService) }
    route("/ReturBeli") { returBeliRoutes(registryService) }
    route("/Hutang") { hutangRoutes(registryService) }
    route("/Piutang") { piutangRoutes(registryService) }
    route("/TransferStock") { transferStockRoutes(registryService) }
    route("/StockOpname") { stockOpnameRoutes(registryService) }
    route("/BarangStok") { barangStokRoutes(registryService) }
    route("/BoundedDevice") { boundedDeviceRoutes(registryService) }

    route("/Jurnal") { jurnalRoutes(registryService) }
    route("/Akun") { akunRoutes(registryService) }
    route("/AkunCategory") { akunCategoryRoutes(registryService) }
    route("/AkunGroup") { akunGroupRoutes(registryService) }
    route("/AkunHeader") { akunHeaderRoutes(registryService) }
    route("/ConnectedAccount") { connectedAccountRoutes(registryService) }
    route("/KasKeluar") { kasKeluarRoutes(registryService) }
    route("/KasMasuk") { kasMasukRoutes(registryService) }
    // The path segment keeps its underscores and matches the "R_Sales_DailyUser" name its handlers
    // pass.
    route("/R_Sales_DailyUser") { rSalesDailyUserRoutes(registryService) }
    get("/Dashboard", dashboardGet(registryService))
    route("/BillOfMaterials") { billOfMaterialsRoutes(registryService) }
    route("/ProductionOrder") { productionOrderRoutes(registryService) }
    route("/ProductionMaterialUse") { productionMaterialUseRoutes(registryService) }
    route("/ProductionResult") { productionResultRoutes(registryService) }
    route("/ProductionOverheadCost") { productionOverheadCostRoutes(registryService) }
    route("/Rekanan") { rekananRoutes(registryService) }
}

/**
 * The only builder here visible outside this file; /status sits beside /api rather than under it,
 * so GET /status is answered without entering the /api tree.
 */
internal fun Route.rootRoutes(registryService: RegistryService) {
    get("/status", statusGet(registryService))
    route("/api") {
        apiRoutes(registryService)
    }
}

/**
 * Every factory from here down returns a handler that captures registryService and a fixed name
 * string; changing a route path leaves that string unchanged, and changing the string leaves the
 * path unchanged.
 */
private fun stockOpnamePagedGet(registryService: RegistryService) = pagedGet(registryService, "StockOpname")
private fun stockOpnamePost(registryService: RegistryService) = recordPost(registryService, "StockOpname")
private fun stockOpnameBatchPost(registryService: RegistryService) = batchPost(registryService, "StockOpname")
/**
 * The "id" argument matches the {id} segment in both the delete path and the undelete path.
 */
private fun stockOpnameDelete(registryService: RegistryService) = deleteBy(registryService, "StockOpname", "id")
private fun stockOpnameUndeletePost(registryService: RegistryService) = deleteBy(registryService, "StockOpname", "id", deleted = 0)
private fun barangStokPagedStokAkhirGet(registryService: RegistryService) = stokAkhirPagedGet(registryService)

private fun boundedDeviceGet(registryService: RegistryService) = listGet(registryService, "BoundedDevice")
private fun boundedDeviceCountGet(registryService: RegistryService) = totalCountGet(registryService, "BoundedDevice")
/**
 * Responds true when db.where finds at least one BoundedDevice entry whose deviceId equals the
 * path value and false when it finds none; because {deviceId} is part of the route path, the
 * parameter is set whenever this handler runs.
 */
private fun boundedDeviceCheckGet(registryService: RegistryService) = section(registryService) { db ->
    call.respond(db.where("BoundedDevice", "deviceId", call.parameters["deviceId"]!!).isNotEmpty())
}
/**
 * RoutingHandler is a suspend lambda with the routing context as receiver, so these wrappers let
 * extension functions such as boundedDeviceByTerminalId run per request with registryService
 * captured.
 */
private fun boundedDeviceByTerminalGet(registryService: RegistryService): RoutingHandler = { boundedDeviceByTerminalId(registryService) }
private fun boundedDeviceCheckEverGet(registryService: RegistryService): RoutingHandler = { boundedDeviceHardwareCount(registryService) }
private fun boundedDevicePost(registryService: RegistryService) = recordPost(registryService, "BoundedDevice")

private fun jurnalPagedGet(registryService: RegistryService) = pagedGet(registryService, "Jurnal")
/**
 * The field name "headId" matches the {headId} segment of /api/Jurnal/Details/{headId}.
 */
private fun jurnalDetailsGet(registryService: RegistryService) = byFieldGet(registryService, "JurnalDetail", "headId")
private fun jurnalPost(registryService: RegistryService) = recordPost(registryService, "Jurnal")
private fun jurnalBatchPost(registryService: RegistryService) = batchPost(registryService, "Jurnal")
private fun jurnalSyncGet(registryService: RegistryService) = syncGet(registryService, "Jurnal")
private fun akunPost(registryService: RegistryService) = recordPost(registryService, "Akun")
private fun akunBatchPost(registryService: RegistryService) = batchPost(registryService, "Akun")
private fun akunSyncGet(registryService: RegistryService) = syncGet(registryService, "Akun")
private fun akunCategoryPost(registryService: RegistryService) = recordPost(registryService, "AkunCategory")
private fun akunCategorySyncGet(registryService: RegistryService) = syncGet(registryService, "AkunCategory")
private fun akunGroupPost(registryService: RegistryService) = recordPost(registryService, "AkunGroup")
private fun akunGroupSyncGet(registryService: RegistryService) = syncGet(registryService, "AkunGroup")
private fun akunHeaderPost(registryService: RegistryService) = recordPost(registryService, "AkunHeader")
private fun akunHeaderSyncGet(registryService: RegistryService) = syncGet(registryService, "AkunHeader")
private fun connectedAccountPost(registryService: RegistryService) = recordPost(registryService, "ConnectedAccount")
private fun connectedAccountBatchPost(registryService: RegistryService) = batchPost(registryService, "ConnectedAccount")
private fun connectedAccountSyncGet(registryService: RegistryService) = syncGet(registryService, "ConnectedAccount")
private fun kasKeluarPagedGet(registryService: RegistryService) = pagedGet(registryService, "KasKeluar")
private fun kasKeluarPost(registryService: RegistryService) = recordPost(registryService, "KasKeluar")
private fun kasKeluarBatchPost(registryService: RegistryService) = batchPost(registryService, "KasKeluar")
private fun kasKeluarSyncGet(registryService: RegistryService) = syncGet(registryService, "KasKeluar")
private fun kasMasukPagedGet(registryService: RegistryService) = pagedGet(registryService, "KasMasuk")
private fun kasMasukPost(registryService: RegistryService) = recordPost(registryService, "KasMasuk")
private fun kasMasukBatchPost(registryService: RegistryService) = batchPost(registryService, "KasMasuk")
private fun kasMasukSyncGet(registryService: RegistryService) = syncGet(registryService, "KasMasuk")

private fun rSalesDailyUserGet(registryService: RegistryService) = listGet(registryService, "R_Sales_DailyUser")
/**
 * The only writer in this file built on recordByIdPost, matching the /{id} segment of its route.
 */
private fun rSalesDailyUserPost(registryService: RegistryService) = recordByIdPost(registryService, "R_Sales_DailyUser")
private fun rSalesDailyUserSyncGet(registryService: RegistryService) = syncGet(registryService, "R_Sales_DailyUser")
private fun dashboardGet(registryService: RegistryService) = dashboard(registryService)

private fun billOfMaterialsGet(registryService: RegistryService) = listGet(registryService, "BillOfMaterials")
private fun billOfMaterialsPost(registryService: RegistryService) = recordPost(registryService, "BillOfMaterials")
/**
 * Wraps a handler that is not a generic helper, so batch handling for this name is whatever
 * saveBillOfMaterialsBatch does, not what batchPost does.
 */
private fun billOfMaterialsBatchPost(registryService: RegistryService): RoutingHandler = { saveBillOfMaterialsBatch(registryService) }
private fun productionOrderGet(registryService: RegistryService): RoutingHandler = { listProductionOrders(registryService) }
private fun productionOrderSyncGet(registryService: RegistryService) = syncGet(registryService, "ProductionOrder")
private fun productionOrderPost(registryService: RegistryService) = recordPost(registryService, "ProductionOrder")
private fun productionMaterialUseGet(registryService: RegistryService) = listGet(registryService, "ProductionMaterialUse")
private fun productionMaterialUseSyncGet(registryService: RegistryService) = syncGet(registryService, "ProductionMaterialUse")
private fun productionMaterialUseBatchPost(registryService: RegistryService) = batchPost(registryService, "ProductionMaterialUse")
private fun productionResultGet(registryService: RegistryService) = listGet(registryService, "ProductionResult")
private fun productionResultSyncGet(registryService: RegistryService) = syncGet(registryService, "ProductionResult")
private fun productionResultPost(registryService: RegistryService) = recordPost(registryService, "ProductionResult")
private fun productionResultBatchPost(registryService: RegistryService): RoutingHandler = { saveProductionResultBatch(registryService) }
/**
 * The route supplies {noSpk}, and listProductionOverheadCosts receives only registryService, so
 * any use of that segment happens inside it.
 */
private fun productionOverheadCostByNoSpkGet(registryService: RegistryService): RoutingHandler = { listProductionOverheadCosts(registryService) }
private fun productionOverheadCostBatchPost(registryService: RegistryService) = batchPost(registryService, "ProductionOverheadCost")
private fun rekananAllGet(registryService: RegistryService) = listGet(registryService, "Rekanan")
private fun rekananBatchPost(registryService: RegistryService) = batchPost(registryService, "Rekanan")

/**
 * Maps each user from getAllUsers through toModel, so the response carries the model form rather
 * than the DAO entity.
 */
private fun usersGet(registryService: RegistryService) = section(registryService, auth = true) { db ->
    call.respond(db.userDao().getAllUsers().map { it.toModel() })
}
private fun perusahaanGet(registryService: RegistryService): RoutingHandler = { perusahaanRoute(registryService) }
private fun hakAksesGet(registryService: RegistryService): RoutingHandler = { hakAksesRoute(registryService) }
private fun hakAksesPost(registryService: RegistryService) = batchPost(registryService, "HakAkses", auth = true)
private fun perusahaanPost(registryService: RegistryService) = recordPost(registryService, "Perusahaan", auth = true)
private fun syncBatchPost(registryService: RegistryService) = syncBatch(registryService)
/**
 * The detail GETs use filteredGet and their routes have no path parameter, unlike the head reads,
 * which page.
 */
private fun jualDetailGet(registryService: RegistryService) = filteredGet(registryService, "JualDetail")
private fun jualDetailBatchPost(registryService: RegistryService) = batchPost(registryService, "JualDetail")
/**
 * The path says JualHead, but the name passed is "Jual", not "JualHead"; BeliHead below does the
 * same with "Beli".
 */
private fun jualHeadPagedGet(registryService: RegistryService) = pagedGet(registryService, "Jual")
private fun beliDetailGet(registryService: RegistryService) = filteredGet(registryService, "BeliDetail")
private fun beliDetailBatchPost(registryService: RegistryService) = batchPost(registryService, "BeliDetail")
private fun beliHeadPagedGet(registryService: RegistryService) = pagedGet(registryService, "Beli")

/**
 * The status field is always the fixed string "ok", so only the tenant count varies: when
 * getTenants returns three entries, the body is {"status":"ok","tenants":3}.
 */
private fun statusGet(registryService: RegistryService): RoutingHandler =
    { call.respond(buildJsonObject { put("status", "ok"); put("tenants", registryService.getTenants().size) }) }
