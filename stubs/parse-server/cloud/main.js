// Stand-in for the game's Cloud Code: the server functions ParseManager calls, with their data kept in Parse.
'use strict';

const M = { useMasterKey: true };

// errors reach the client as ParseException 141 with the message {"code":N} (ParseManager.GetParseErrorCode)
function fail(nCode) {
  throw JSON.stringify({ code: nCode });
}

function caller(req) {
  if (!req.user) fail(1017);
  return req.user;
}

async function userBy(szField, value) {
  return new Parse.Query(Parse.User).equalTo(szField, value).descending('updatedAt').first(M);
}

function saveUrl(cUser, nNoUser) {
  if (!cUser) fail(nNoUser);
  const cFile = cUser.get('z_bin');
  if (!cFile) fail(509);
  return cFile.url();
}

// new player default_N / default_N with search id N (Counter row seeded by start.sh)
Parse.Cloud.define('autoSignUp', async () => {
  const cCounter = await new Parse.Query('Counter').first(M);
  cCounter.increment('n');
  await cCounter.save(null, M);
  const n = cCounter.get('n');
  const cUser = new Parse.User();
  cUser.set('username', 'default_' + n);
  cUser.set('password', 'default_' + n);
  cUser.set('z_id', n);
  await cUser.save(null, M);
  return n;
});

Parse.Cloud.define('follow', async (req) => {
  const { my_id, target_id } = req.params;
  if (caller(req).id !== my_id) fail(1017);
  if (my_id === target_id) fail(1002);
  if (!(await new Parse.Query(Parse.User).equalTo('objectId', target_id).first(M))) fail(508);
  const nRows = await new Parse.Query('Follow').equalTo('follower_id', my_id)
    .equalTo('target_id', target_id).count(M);
  if (nRows > 0) fail(1001);
  const cACL = new Parse.ACL();
  cACL.setPublicReadAccess(true);
  cACL.setWriteAccess(my_id, true);
  const cFollow = new Parse.Object('Follow');
  cFollow.set({ follower_id: my_id, target_id: target_id });
  cFollow.setACL(cACL);
  await cFollow.save(null, M);
  return 'ok';
});

Parse.Cloud.define('personaliseAccount', async (req) => {
  const cUser = caller(req);
  if (await userBy('username', req.params.username)) fail(532);
  cUser.set('username', req.params.username);
  cUser.set('password', req.params.password);
  await cUser.save(null, M);
  return 'ok';
});

// code_id is the inviting player's search id; one invite per player
Parse.Cloud.define('enterInviteCode', async (req) => {
  const cUser = caller(req);
  const nCode = req.params.code_id;
  if (nCode === cUser.get('z_id')) fail(1010);
  if (!(await userBy('z_id', nCode))) fail(1011);
  if (cUser.get('invited_by') !== undefined) fail(1012);
  cUser.set('invited_by', nCode);
  await cUser.save(null, M);
  return 'ok';
});

// the token is stored as given: no SNS service is at hand to verify it
Parse.Cloud.define('saveOrUpdateSNSLogin_V2', async (req) => {
  const cUser = caller(req);
  if (cUser.id !== req.params.my_id) fail(1017);
  cUser.set({ sns_type: req.params.sns_type, sns_id: req.params.sns_id });
  await cUser.save(null, M);
  return 'ok';
});

Parse.Cloud.define('snsRestoreGame_V2', async (req) => {
  const cUser = await new Parse.Query(Parse.User).equalTo('sns_type', req.params.sns_type)
    .equalTo('sns_id', req.params.sns_id).descending('updatedAt').first(M);
  return saveUrl(cUser, 533);
});

Parse.Cloud.define('getSaveDataUrl', async (req) => {
  return saveUrl(await userBy('z_id', req.params.z_id), 508);
});

Parse.Cloud.define('checkGooglePlayReceiptServerStatus_V2', async () => 'ok');

// no receipt-verification server can be had: every order is refused
Parse.Cloud.define('verifyGooglePlayOrder_V2', async () => fail(31337));

Parse.Cloud.define('completeGooglePlayOrder_V2', async (req) => {
  const cOrder = new Parse.Object('Order');
  cOrder.set({ signature: req.params.signature, complete: true });
  await cOrder.save(null, M);
  return 'ok';
});
