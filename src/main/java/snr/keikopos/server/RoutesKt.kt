package snr.keikopos.server

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route

// Route builders for the stock, accounting, production and related
// sections, plus the /api tree they hang from.

private fun Route.stockOpnameRoutes(registryService: RegistryService) {
    get("/Paged", stockOpnamePagedGet(registryService))
    // A post with no path binds to the section root, so a single record is sent to
    // /api/StockOpname, while lists go to /Batch.
    post(stockOpnamePost(registryService))
    post("/Batch", stockOpnameBatchPost(registryService))
    delete("/{id}", stockOpnameDelete(registryService))
    // Undelete is a POST under its own segment, not a verb on /{id}. This keeps the delete and
    // restore routes for the same id apart.
    post("/Undelete/{id}", stockOpnameUndeletePost(registryService))
}

private fun Route.barangStokRoutes(registryService: RegistryService) {
    get("/PagedStokAkhir", barangStokPagedStokAkhirGet(registryService))
}

private fun Route.boundedDeviceRoutes(registryService: RegistryService) {
    get(boundedDeviceGet(registryService))
    get("/Count", boundedDeviceCountGet(registryService))
    get("/Check/{deviceId}", boundedDeviceCheckGet(registryService))
    get("/ByTerminal/{terminalId}", boundedDeviceByTerminalGet(registryService))
    get("/CheckEver/{hardwareId}", boundedDeviceCheckEverGet(registryService))
    // Binding a device is the only write in this section. All the other routes here are lookups,
    // keyed by device, terminal or hardware id.
    post(boundedDevicePost(registryService))
}

private fun Route.jurnalRoutes(registryService: RegistryService) {
    get("/Paged", jurnalPagedGet(registryService))
    get("/Details/{headId}", jurnalDetailsGet(registryService))
    post(jurnalPost(registryService))
    post("/Batch", jurnalBatchPost(registryService))
    get("/Sync", jurnalSyncGet(registryService))
}

private fun Route.akunRoutes(registryService: RegistryService) {
    // The Akun sections pair root posts with a /Sync read. Only Akun and ConnectedAccount also
    // accept /Batch.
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

private fun Route.rSalesDailyUserRoutes(registryService: RegistryService) {
    get(rSalesDailyUserGet(registryService))
    // The id is taken from the path here, unlike the other section posts, which bind to the root
    // with no parameter.
    post("/{id}", rSalesDailyUserPost(registryService))
    get("/Sync", rSalesDailyUserSyncGet(registryService))
}

private fun Route.billOfMaterialsRoutes(registryService: RegistryService) {
    get(billOfMaterialsGet(registryService))
    post(billOfMaterialsPost(registryService))
    post("/Batch", billOfMaterialsBatchPost(registryService))
}

private fun Route.productionOrderRoutes(registryService: RegistryService) {
    get(productionOrderGet(registryService))
    get("/Sync", productionOrderSyncGet(registryService))
    post(productionOrderPost(registryService))
}

private fun Route.productionMaterialUseRoutes(registryService: RegistryService) {
    get(productionMaterialUseGet(registryService))
    get("/Sync", productionMaterialUseSyncGet(registryService))
    // This section takes writes only through /Batch; it has no single-record post at the root.
    post("/Batch", productionMaterialUseBatchPost(registryService))
}

private fun Route.productionResultRoutes(registryService: RegistryService) {
    get(productionResultGet(registryService))
    get("/Sync", productionResultSyncGet(registryService))
    post(productionResultPost(registryService))
    post("/Batch", productionResultBatchPost(registryService))
}

private fun Route.productionOverheadCostRoutes(registryService: RegistryService) {
    get("/ByNoSpk/{noSpk}", productionOverheadCostByNoSpkGet(registryService))
    // As with ProductionMaterialUse, writes arrive only through /Batch, and reads are keyed by
    // noSpk.
    post("/Batch", productionOverheadCostBatchPost(registryService))
}

private fun Route.rekananRoutes(registryService: RegistryService) {
    get("/All", rekananAllGet(registryService))
    // Rekanan offers only a full listing and a batch write.
    post("/Batch", rekananBatchPost(registryService))
}

private fun Route.apiRoutes(registryService: RegistryService) {
    // The /{entity} parameter route is registered before the literal sections that follow. Ktor
    // ranks a constant path segment above a parameter segment, so /Barang, /Jurnal and the rest
    // still reach their own handlers. A request only falls through to entityRoutes when no literal
    // section matches its first segment.
    route("/{entity}") { entityRoutes(registryService) }
    route("/Expedisi") { expedisiRoutes(registryService) }
    route("/UangMukaSupplier") { uangMukaSupplierRoutes(registryService) }
    route("/BilyetGiro") { bilyetGiroRoutes(registryService) }
    route("/HutangExpedisi") { hutangExpedisiRoutes(registryService) }
    route("/OcrResolver") { ocrResolverRoutes(registryService) }

    get("/Users", usersGet(registryService))
    get("/Perusahaan", perusahaanGet(registryService))
    get("/HakAkses", hakAksesGet(registryService))
    // The same path carries both a GET and a POST. Ktor tells them apart by method, so both can
    // share the literal.
    post("/HakAkses", hakAksesPost(registryService))
    post("/Perusahaan", perusahaanPost(registryService))
    // SyncBatch is a single endpoint for the whole api tree, separate from the per-section /Batch
    // routes.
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
    // The batch path is a literal two-segment route. It has the same shape as /Batch inside the
    // section builders.
    post("/JualDetail/Batch", jualDetailBatchPost(registryService))
    get("/JualHead/Paged", jualHeadPagedGet(registryService))
    route("/Beli") { beliRoutes(registryService) }
    get("/BeliDetail", beliDetailGet(registryService))
    post("/BeliDetail/Batch", beliDetailBatchPost(registryService))
    get("/BeliHead/Paged", beliHeadPagedGet(registryService))
    route("/User") { userRoutes(registryService) }
    route("/Biaya") { biayaRoutes(registryService) }
    // Routing is case sensitive by default, so these lowercase sections only match lowercase
    // request paths.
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
    // The underscores are part of the served path and must be matched exactly by callers.
    route("/R_Sales_DailyUser") { rSalesDailyUserRoutes(registryService) }
    get("/Dashboard", dashboardGet(registryService))
    route("/BillOfMaterials") { billOfMaterialsRoutes(registryService) }
    route("/ProductionOrder") { productionOrderRoutes(registryService) }
    route("/ProductionMaterialUse") { productionMaterialUseRoutes(registryService) }
    route("/ProductionResult") { productionResultRoutes(registryService) }
    route("/ProductionOverheadCost") { productionOverheadCostRoutes(registryService) }
    route("/Rekanan") { rekananRoutes(registryService) }
}

private fun Route.rootRoutes(registryService: RegistryService) {
    get("/status", statusGet(registryService))
    // Every data section hangs under this prefix, so a handler registered as /Jurnal is served at
    // /api/Jurnal. Only /status sits outside it.
    route("/api") {
        apiRoutes(registryService)
    }
}
