// Seeds the schema of every class and field the app queries or saves (Postgres rejects where-clauses on unknown fields), and the search-id counter.
'use strict';
const cfg = require('./config.json');
const H = { 'X-Parse-Application-Id': cfg.appId, 'X-Parse-Master-Key': cfg.masterKey, 'Content-Type': 'application/json' };
const N = { type: 'Number' }, S = { type: 'String' }, B = { type: 'Boolean' };
const SCHEMA = {
  _User: { p_name: S, z_id: N, sns_type: S, sns_id: S, z_bin: { type: 'File' }, z_time: N, sns_img: S, p_looks: S,
    p_pts: N, p_coins: N, z_ads: N, z_dia: N, p_dtype: S, p_level: N, binary_version: N, p_lang: N, invited_by: N },
  _Installation: { user_id: S, enabled: B },
  Follow: { follower_id: S, target_id: S },
  Mail: { greet_id: N, target_id: N, sender_id: N, sender_ptr: { type: 'Pointer', targetClass: '_User' } },
  Counter: { n: N },
  Order: { signature: S, complete: B },
};

async function call(szMethod, szPath, body) {
  const res = await fetch(cfg.serverURL + szPath, { method: szMethod, headers: H, body: body && JSON.stringify(body) });
  return { status: res.status, json: await res.json() };
}

(async () => {
  const all = (await call('GET', '/schemas')).json.results;
  for (const [szClass, fields] of Object.entries(SCHEMA)) {
    const cur = all.find((c) => c.className === szClass);
    const known = cur ? cur.fields : null;
    const missing = Object.fromEntries(Object.entries(fields).filter(([k]) => !known || !(k in known)));
    if (known && Object.keys(missing).length === 0) continue;
    const r = await call(known ? 'PUT' : 'POST', '/schemas/' + szClass, { className: szClass, fields: missing });
    if (r.status !== 200) throw new Error(szClass + ': ' + JSON.stringify(r.json));
  }
  const counters = await call('GET', '/classes/Counter?limit=1');
  if (counters.json.results.length === 0) {
    const r = await call('POST', '/classes/Counter', { n: 0 });
    if (r.status !== 201) throw new Error('Counter: ' + JSON.stringify(r.json));
  }
  console.log('schema seeded');
})().catch((e) => { console.error('seed failed: ' + e.message); process.exit(1); });
